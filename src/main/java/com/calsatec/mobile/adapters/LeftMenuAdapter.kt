/*
 * Feeds a sectioned RecyclerView for the left menu. headers gives the section titles in order, and
 * items maps each title to its rows. Assigning items refreshes the whole list, but changing
 * headers alone does not, so headers should be set before items. When no enterprise colour is set,
 * section 0 switches to a separate other-product view type, while headers and the remaining rows
 * use their own holders.
 */
package com.calsatec.mobile.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter
import com.afollestad.sectionedrecyclerview.SectionedViewHolder
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.databinding.ItemHeaderMenuLeftBinding
import com.calsatec.mobile.databinding.ItemMenuLeftBinding
import com.calsatec.mobile.databinding.ItemMenuOtherProductBinding
import com.calsatec.mobile.utils.CMUserUtils
import com.calsatec.mobile.views.CMMenuItem

class LeftMenuAdapter(private val activity: BaseActivity<*>) : SectionedRecyclerViewAdapter<SectionedViewHolder>() {
  var headers: MutableList<String> = mutableListOf()
  var items: HashMap<String, MutableList<CMMenuItem>> = hashMapOf()
    set(value) {
      field = value
      // Only reassigning the map triggers a redraw, and changing the existing map or its lists in
      // place does not.
      notifyDataSetChanged()
    }

  override fun getItemCount(section: Int): Int {
    // A header with no entry in items gives an empty section instead of failing.
    return items[headers[section]]?.size ?: 0
  }

  override fun getItemViewType(section: Int, relativePosition: Int, absolutePosition: Int): Int {
    return when {
      // When getEnterpriseColor returns null, every row of section 0 uses the other-product
      // layout, and otherwise the library's default type applies.
      CMUserUtils.getEnterpriseColor() == null && section == 0 -> VIEW_TYPE_OTHER_PRODUCT
      else -> super.getItemViewType(section, relativePosition, absolutePosition)
    }
  }

  override fun getSectionCount(): Int {
    return headers.size
  }

  override fun onBindFooterViewHolder(holder: SectionedViewHolder?, section: Int) {}

  override fun onBindHeaderViewHolder(holder: SectionedViewHolder, section: Int, expanded: Boolean) {
    val viewHolder = holder as MenuSectionViewHolder

    viewHolder.setTitle(headers[section], section)
  }

  override fun onBindViewHolder(holder: SectionedViewHolder, section: Int, relativePosition: Int, absolutePosition: Int) {
    // MenuOtherProductHolder rows (section 0 without an enterprise colour) bind themselves.
    if (holder is MenuItemViewHolder) {
      // The !! holds because getItemCount returns 0 for a header missing from items, so no row is
      // bound for that section.
      holder.setItem(items[headers[section]]!![relativePosition])
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionedViewHolder {
    val context = parent.context
    return when (viewType) {
      SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER -> MenuSectionViewHolder(ItemHeaderMenuLeftBinding.inflate(LayoutInflater.from(context), parent, false))
      VIEW_TYPE_OTHER_PRODUCT -> MenuOtherProductHolder(activity, ItemMenuOtherProductBinding.inflate(LayoutInflater.from(context), parent, false))
      else -> MenuItemViewHolder(activity, ItemMenuLeftBinding.inflate(LayoutInflater.from(context), parent, false))
    }
  }

  companion object {
    /**
     * onCreateViewHolder maps this value to MenuOtherProductHolder.
     */
    private const val VIEW_TYPE_OTHER_PRODUCT = 0
  }
}
