package com.calsatec.mobile.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import com.calsatec.mobile.R
import com.calsatec.mobile.databinding.ItemDialogListBinding
import com.calsatec.mobile.extensions.setImage

/**
 * When itemsChecked is given, each entry holds an item's state: 1 checked, 0 unchecked, -1 no toggle
 * icon and no click. Without it, text is centred and no icon is shown.
 */
class DialogListAdapter(
    val context: Context,
    val items: Array<String>,
    private var itemsChecked: IntArray? = null,
    private val listener: ((Int) -> Unit)?
) : BaseAdapter(), Filterable {
    var mFilterList: List<String> = items.toList()

    override fun getCount(): Int {
        return mFilterList.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // Case-insensitive substring match, always run against the full items array rather
                // than the previous result; an empty constraint matches every item.
                val charString: String = constraint.toString().lowercase()
                val filteredList: MutableList<String> = mutableListOf()
                for (item in items) {
                    if (item.lowercase().contains(charString)) {
                        filteredList.add(item)
                    }
                }
                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            // mFilterList is replaced here, on the main thread, just before the redraw.
            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                mFilterList = results!!.values as List<String>
                notifyDataSetChanged()
            }
        }
    }

    override fun getItem(position: Int): Any {
        return mFilterList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The index in items of the row at position of the filtered list, which keeps the order of
     * items: the n-th row with a text is the n-th such text in items.
     */
    fun itemIndex(position: Int): Int {
        val text = mFilterList[position]
        val occurrence = mFilterList.take(position).count { it == text }
        return items.indices.filter { items[it] == text }[occurrence]
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val binding = ItemDialogListBinding.inflate(
            LayoutInflater.from(context), parent, false
        )

        binding.titleText.text = mFilterList[position]

        if (itemsChecked != null) {

            // Check states are kept per item, not per filtered row.
            val index = itemIndex(position)
            var isChecked = itemsChecked!![index]

            binding.titleText.gravity = Gravity.START

            if (isChecked != -1) {
                binding.titleText.setImage(
                    if (itemsChecked!![index] == 1)
                        R.drawable.ic_baseline_circle_checked
                    else
                        R.drawable.ic_baseline_circle
                )

                // A tap flips the state between 1 and 0 and writes it back into itemsChecked so it
                // survives redraws. It then calls listener, which must be non-null whenever any
                // entry is not -1, or the !! throws.
                binding.root.setOnClickListener {
                    isChecked = itemsChecked!![index]
                    isChecked = if (isChecked == 1) 0 else 1
                    itemsChecked!![index] = isChecked
                    binding.titleText.setImage(
                        if (isChecked == 1)
                            R.drawable.ic_baseline_circle_checked
                        else
                            R.drawable.ic_baseline_circle
                    )
                    listener!!.invoke(index)
                }
            }
        } else {
            binding.titleText.setImage(0, 0, 0, 0)
            binding.titleText.gravity = Gravity.CENTER
        }

        return binding.root
    }
}
