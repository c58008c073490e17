/*
 * List adapter for prepayment rows. Assigning items redraws the whole list through the observable
 * delegate. Each row shows a title given as a string resource key, two amount strings and an
 * optional divider line.
 */
package com.calsatec.mobile.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calsatec.mobile.databinding.ItemPrepaymentBinding
import com.calsatec.mobile.extensions.textKey
import kotlin.properties.Delegates.observable

class PrepaymentAdapter: RecyclerView.Adapter<PrepaymentAdapter.PrepaymentViewHolder>() {
    /**
     * The callback runs on every assignment, even when the same list is assigned again, and then
     * refreshes all rows.
     */
    var items: List<ItemPrepayment> by observable(listOf()) { _, _, _ ->
        notifyDataSetChanged()
    }

    class PrepaymentViewHolder(val viewBinding: ItemPrepaymentBinding) : RecyclerView.ViewHolder(viewBinding.root) {
        fun setData(item: ItemPrepayment) {
            viewBinding.textTitle.textKey = item.title
            viewBinding.textAmount.text = item.amount
            viewBinding.textOtherAmount.text = item.otherAmount

            // GONE removes the divider's space entirely instead of leaving a blank gap.
            viewBinding.lineView.visibility = if (item.isHiddenLine) View.GONE else View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: PrepaymentViewHolder, position: Int) {
        holder.setData(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrepaymentViewHolder {
        return PrepaymentViewHolder(ItemPrepaymentBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
