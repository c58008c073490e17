/*
 * Lists a user's forwarding addresses and marks the one whose shipping_address_id matches the
 * selected address. Callers pass both through setData, which assigns the list and then the
 * selection; only the selection's setter calls notifyDataSetChanged, so the new list appears with
 * its selection in one refresh. Each row builds a title line and an address line from the
 * non-blank fields of UserAddress.
 */
package com.calsatec.mobile.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsatec.mobile.R
import com.calsatec.mobile.models.UserAddress

class ChangeForwardingAddressAdapter : RecyclerView.Adapter<ChangeForwardingAddressAdapter.ShippingAddressHolderView>() {

    /**
     * Assigning this alone does not refresh the list; the refresh comes from setting
     * selectedAddress.
     */
    var data: List<UserAddress> = emptyList()

    var selectedAddress: UserAddress? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ShippingAddressHolderView, position: Int) {
        val item = data[position]
        holder.setData(item, item.shipping_address_id == selectedAddress?.shipping_address_id)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShippingAddressHolderView {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_forwarding_address, parent, false)
        return ShippingAddressHolderView(itemView)
    }

    fun setData(data: List<UserAddress>, selectedAddress: UserAddress) {
        this.data = data
        this.selectedAddress = selectedAddress
    }

    class ShippingAddressHolderView(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val icon = itemView.findViewById<ImageView>(R.id.iconCheck)
        private val tvTitle: TextView = itemView.findViewById(R.id.titleText)
        private val tvContent: TextView = itemView.findViewById(R.id.contentText)

        fun setData(userAddress: UserAddress, selected: Boolean) {
            // One list is reused for both lines and cleared in between.
            val sourceValue: MutableList<String> = mutableListOf()

            if (!userAddress.shipment_address_name.isNullOrBlank()) {
                sourceValue.add(userAddress.shipment_address_name!!)
            }
            if (!userAddress.shipment_company.isNullOrBlank()) {
                sourceValue.add(userAddress.shipment_company!!)
            }
            // The title comes from the name and company; a blank company gives just the name with
            // no trailing comma.
            tvTitle.text = TextUtils.join(", ", sourceValue)
            sourceValue.clear()
            if (!userAddress.shipment_street.isNullOrBlank()) {
                sourceValue.add(userAddress.shipment_street!!)
            }
            if (!userAddress.shipment_postcode.isNullOrBlank()) {
                sourceValue.add(userAddress.shipment_postcode!!)
            }
            if (!userAddress.shipment_city.isNullOrBlank()) {
                sourceValue.add(userAddress.shipment_city!!)
            }
            if (!userAddress.shipment_region.isNullOrBlank()) {
                sourceValue.add(userAddress.shipment_region!!)
            }
            // Country falls back to country_name, and to an empty entry when that is null, so this
            // slot is always present. Example: street "Main St 1", postcode "10115", country
            // "Germany" and the rest blank give "Main St 1, 10115, Germany".
            if (!userAddress.shipment_country_name.isNullOrBlank()) {
                sourceValue.add(userAddress.shipment_country_name!!)
            } else {
                sourceValue.add(userAddress.country_name ?: "")
            }
            if (!userAddress.shipment_phone_number.isNullOrBlank()) {
                sourceValue.add(userAddress.shipment_phone_number!!)
            }
            tvContent.text = TextUtils.join(", ", sourceValue)
            // Both states are set explicitly because recycled holders keep the previous row's
            // icon.
            if (selected) {
                icon.setImageResource(R.drawable.ic_baseline_circle_checked)
            } else {
                icon.setImageResource(R.drawable.ic_baseline_circle)
            }
        }

    }
}
