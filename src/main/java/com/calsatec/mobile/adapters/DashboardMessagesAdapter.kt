/*
 * Shows a list of product messages, each row giving the message's created date and its text.
 * Assigning list replaces the whole data set and redraws every row. onCreateViewHolder inflates a
 * row binding, and onBindViewHolder hands the message at that position to
 * MessageViewHolder.setData.
 */
package com.calsatec.mobile.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calsatec.mobile.databinding.ItemDashboardMessagesBinding
import com.calsatec.mobile.models.ProductMessage

class DashboardMessagesAdapter : RecyclerView.Adapter<DashboardMessagesAdapter.MessageViewHolder>() {
    var list = listOf<ProductMessage>()
        set(value) {
            field = value
            // Redraws all rows, since no difference between the old and new lists is computed.
            notifyDataSetChanged()
        }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        holder.setData(list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val binding = ItemDashboardMessagesBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )
        return MessageViewHolder(binding)
    }

    class MessageViewHolder(val view: ItemDashboardMessagesBinding) : RecyclerView.ViewHolder(view.root) {
        fun setData(message: ProductMessage) {
            view.run {
                textDate.text = message.created_date
                textMessage.text = message.message
            }
        }
    }
}
