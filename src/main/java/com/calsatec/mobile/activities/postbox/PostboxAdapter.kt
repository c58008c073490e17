/*
 * Binds CMPostBox items to rows inflated from item_postbox, each drawn by the ItemPostbox view
 * found under the root id. Setting list replaces the data and redraws every row. Each bind passes
 * the host activity and a flag taken from the list size.
 */
package com.calsatec.mobile.activities.postbox

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.models.CMPostBox
import com.calsatec.mobile.views.ItemPostbox

class PostboxAdapter(private val mContext: BaseActivity<*>) :
    RecyclerView.Adapter<PostboxAdapter.PostboxViewHolder>() {
    /**
     * The list is only ever replaced whole, and notifyDataSetChanged rebinds every row without
     * per-item animation.
     */
    var list: List<CMPostBox> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class PostboxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(
            activity: BaseActivity<*>,
            postBox: CMPostBox,
            isLastPostbox: Boolean,
        ) {
            itemView.findViewById<ItemPostbox>(R.id.root).apply {
                setMContext(activity)
                setData(postBox, isLastPostbox)
            }
        }
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(
        holder: PostboxViewHolder,
        position: Int,
    ) {
        // The third argument is list.size == 1, so it has the same value for every row: true for a
        // single postbox, and false for all three rows of a three-item list, the last one
        // included.
        holder.setData(mContext, list[position], list.size == 1)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): PostboxViewHolder {
        val v =
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_postbox, parent, false)
        return PostboxViewHolder(v)
    }
}
