/*
 * Adapts two lists of text into rows of one item layout whose root view shows the text and an
 * icon. The lists are joined once at construction, so later changes to them are not seen.
 */
package com.calsatec.mobile.activities.addresses

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calsatec.mobile.R
import com.calsatec.mobile.databinding.ItemAddressInfoBinding
import com.calsatec.mobile.extensions.setImage

/**
 * What a legal address may be used for (checked circle) followed by what it may not be used for
 * (empty circle).
 */
class AddressInfoAdapter(usedFor: List<String>?, unusedFor: List<String>?) :
    RecyclerView.Adapter<AddressInfoAdapter.AddressInfoViewHolder>() {
    /**
     * Each entry pairs a text with true for usedFor or false for unusedFor, and a null list counts
     * as empty. For example, usedFor [a, b] and unusedFor [c] give (a, true), (b, true), (c,
     * false).
     */
    private val items: List<Pair<String, Boolean>> =
        (usedFor ?: emptyList()).map { it to true } + (unusedFor ?: emptyList()).map { it to false }

    class AddressInfoViewHolder(val viewBinding: ItemAddressInfoBinding) : RecyclerView.ViewHolder(viewBinding.root) {
        fun setData(text: String, isUsedFor: Boolean) {
            viewBinding.root.text = text
            viewBinding.root.setImage(if (isUsedFor) R.drawable.ic_baseline_circle_checked else R.drawable.ic_baseline_circle)
        }
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: AddressInfoViewHolder, position: Int) {
        holder.setData(items[position].first, items[position].second)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressInfoViewHolder {
        return AddressInfoViewHolder(ItemAddressInfoBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
