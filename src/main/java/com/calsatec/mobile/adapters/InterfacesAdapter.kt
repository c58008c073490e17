/*
 * Lists the customer's interfaces by name in a flat RecyclerView; the list setter is the only way
 * data enters, and binding just copies each item's name into its row.
 */
package com.calsatec.mobile.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.databinding.ItemInterfaceBinding
import com.calsatec.mobile.models.CMInterfaceCloud

class InterfacesAdapter(private val mContext: BaseActivity<*>) :
    RecyclerView.Adapter<InterfacesAdapter.InterfaceViewHolder>() {
    /**
     * Assigning replaces the whole list and redraws every row.
     */
    var list: Array<CMInterfaceCloud> = emptyArray()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class InterfaceViewHolder(val viewBinding: ItemInterfaceBinding) : RecyclerView.ViewHolder(viewBinding.root) {
        fun setData(item: CMInterfaceCloud) {
            viewBinding.textName.text = item.name
        }
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: InterfaceViewHolder, position: Int) {
        holder.setData(list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InterfaceViewHolder {
        // Inflates with the activity's context rather than the parent's; the parent is still
        // passed for layout params, with attach false because RecyclerView attaches rows itself.
        return InterfaceViewHolder(ItemInterfaceBinding.inflate(LayoutInflater.from(mContext), parent, false))
    }
}
