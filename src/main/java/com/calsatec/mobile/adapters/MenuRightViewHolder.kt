/*
 * Extends the base section header for the right menu and centres only the first section's text.
 * For section 0 it then replaces the base colours with the navigation bar colours, and those win
 * because they are set after super.
 */
package com.calsatec.mobile.adapters

import android.view.Gravity
import com.calsatec.mobile.databinding.ItemHeaderMenuLeftBinding
import com.calsatec.mobile.extensions.hexColor
import com.calsatec.mobile.utils.CMUserUtils

internal class MenuRightViewHolder(private val viewBinding: ItemHeaderMenuLeftBinding) : MenuSectionViewHolder(viewBinding) {

    override fun setTitle(title: String, section: Int) {
        super.setTitle(title, section)

        viewBinding.tvHeader.gravity = if (section == 0) Gravity.CENTER else Gravity.NO_GRAVITY

        CMUserUtils.getEnterpriseColor()?.let {
            if (section == 0) {
                this.itemView.setBackgroundColor(it.COLOR_NAVIGATIONBAR_BACKGROUND.hexColor)
                viewBinding.tvHeader.setTextColor(it.COLOR_NAVIGATIONBAR_TITLE.hexColor)
            }
        }
    }
}
