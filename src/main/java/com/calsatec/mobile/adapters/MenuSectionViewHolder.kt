/*
 * Sets a menu section header's text. When enterprise colours exist, it paints the header's
 * background and text from the section-view settings; without them the layout's own colours
 * remain.
 */
package com.calsatec.mobile.adapters

import com.afollestad.sectionedrecyclerview.SectionedViewHolder
import com.calsatec.mobile.databinding.ItemHeaderMenuLeftBinding
import com.calsatec.mobile.extensions.hexColor
import com.calsatec.mobile.utils.CMUserUtils

open class MenuSectionViewHolder(private val viewBinding: ItemHeaderMenuLeftBinding) : SectionedViewHolder(viewBinding.root) {

    open fun setTitle(title: String, section: Int) {
        viewBinding.tvHeader.text = title

        CMUserUtils.getEnterpriseColor()?.apply {
            viewBinding.tvHeader.setBackgroundColor(this.COLOR_MENULIST_SECTION_VIEW_BACKGROUND.hexColor)
            viewBinding.tvHeader.setTextColor(this.COLOR_MENULIST_SECTION_VIEW_TEXT.hexColor)
        }
    }
}
