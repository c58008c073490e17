/*
 * Adapter for a sectioned price comparison table. Setting data splits a map keyed "1", "2", "3"
 * and "5" into four lists. The "5" list alone decides the sections, the headers and the rows. For
 * each row, the item with the same item_name is looked up in the other three lists at the same
 * section index. All four prices then go to one ItemPrice view.
 */
package com.calsatec.mobile.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter
import com.afollestad.sectionedrecyclerview.SectionedViewHolder
import com.calsatec.mobile.R
import com.calsatec.mobile.models.GroupPrice
import com.calsatec.mobile.models.PriceInfo
import com.calsatec.mobile.utils.CMUserUtils
import com.calsatec.mobile.views.ItemPrice

class PostboxPricingAdapter : SectionedRecyclerViewAdapter<PostboxPricingAdapter.PriceHolderView>() {

    private var freeList       : List<GroupPrice>? = null
    private var privateList    : List<GroupPrice>? = null
    private var businessList   : List<GroupPrice>? = null
    /**
     * This list starts empty, so before data is set the table has zero sections.
     */
    private var enterpriseList : List<GroupPrice> = mutableListOf()

    var data: Map<String, List<GroupPrice>>? = null
        set(value) {
            field = value
            // Assigning null is not allowed; the assertion throws after the field is stored.
            value!!
            freeList = value["1"]
            privateList    = value["2"]
            businessList   = value["3"]
            // A missing "5" entry throws IllegalStateException with "Null data". Entries "1" to
            // "3" may be null here, but binding any row then fails on their !!.
            enterpriseList = value["5"] ?: error("Null data")


            notifyDataSetChanged()
        }

    override fun getItemCount(section: Int): Int {
        return enterpriseList[section].items.size
    }

    override fun getSectionCount(): Int {
        return enterpriseList.size
    }

    override fun onBindHeaderViewHolder(holder: PriceHolderView, section: Int, expanded: Boolean) {
        val type = enterpriseList[section]
        holder.titleText.text = type.text

        CMUserUtils.getEnterpriseColor()?.apply {
            // The colour settings are stored without the leading '#', so it is added before
            // parsing; a malformed value makes parseColor throw IllegalArgumentException.
            holder.itemView.setBackgroundColor(Color.parseColor("#${this.COLOR_LABEL_HEADER_BACKGROUND}"))
            holder.titleText.setTextColor(Color.parseColor("#${this.COLOR_LABEL_HEADER_TEXT}"))
        }
    }

    override fun onBindViewHolder(holder: PriceHolderView, section: Int, relativePosition: Int, absolutePosition: Int) {
        val type = enterpriseList[section].items[relativePosition]
        // The other lists must have the same section order and contain an item of the same name.
        // For example, row "Scans" in section 0 is matched to "Scans" in section 0 of each list,
        // and a missing name makes first throw NoSuchElementException.
        val freeType = freeList!![section].items.first { it.item_name == type.item_name }
        val privateType = privateList!![section].items.first { it.item_name == type.item_name }
        val businessType = businessList!![section].items.first { it.item_name == type.item_name }

        holder.setData(freeType, privateType, businessType, type)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PriceHolderView {
        val context = parent.context
        val layout = when (viewType) {
            VIEW_TYPE_HEADER -> { R.layout.layout_group_price_header }
            VIEW_TYPE_ITEM -> { R.layout.item_postbox_pricing_information }
            else -> 0
        }
        val view = LayoutInflater.from(context).inflate(layout, parent, false)
        return PriceHolderView.newInstance(view, viewType)
    }

    override fun onBindFooterViewHolder(holder: PriceHolderView?, section: Int) {
        // nothing to do here
    }

    /**
     * Each constructor sets only one lateinit field. A header holder has no item, and an item
     * holder has no titleText, so using the other field throws
     * UninitializedPropertyAccessException.
     */
    class PriceHolderView : SectionedViewHolder {
        private constructor(itemView: View) : super(itemView) {
            titleText = itemView.findViewById(R.id.tvSectionTitle)
        }

        private constructor(itemView: View, item: ItemPrice) : super(itemView) {
            this.item = item
        }

        companion object {
            fun newInstance(parent: View, viewType: Int): PriceHolderView {
                return if (viewType == VIEW_TYPE_HEADER) {
                    PriceHolderView(parent)
                } else {
                    // The ItemPrice is looked up by the root id inside the inflated item layout.
                    val item = parent.findViewById<ItemPrice>(R.id.root)
                    PriceHolderView(parent, item)
                }
            }
        }
        lateinit var titleText: TextView
        private lateinit var item: ItemPrice
        fun setData(freeType: PriceInfo, privateType: PriceInfo, businessType: PriceInfo, enterpriseType: PriceInfo) {
            item.setData(freeType, privateType, businessType, enterpriseType)
        }


    }

}
