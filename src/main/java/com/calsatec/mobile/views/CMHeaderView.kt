/*
 * A header bar with a title text and one edit button, bound to its inflated children in
 * onFinishInflate and tinted from the stored enterprise color scheme when one exists. Each
 * property setter pushes its new value straight into a bound child view, so these properties must
 * only be set after inflation has finished.
 */
package com.calsatec.mobile.views

import android.content.Context
import android.util.AttributeSet
import com.calsatec.mobile.R
import com.calsatec.mobile.databinding.LayoutHeaderSelectBinding
import com.calsatec.mobile.extensions.hexColor
import com.calsatec.mobile.extensions.setImage
import com.calsatec.mobile.extensions.textKey
import com.calsatec.mobile.utils.CMUserUtils

class CMHeaderView(context: Context, attrs: AttributeSet) :
    MenuLinearLayout(context, attrs) {
    /**
     * Assigned in onFinishInflate, so any property setter called before then throws because the
     * binding is not yet initialized.
     */
    lateinit var binding: LayoutHeaderSelectBinding
    var buttonTextColor: Int? = null
        set(value) {
            field = value
            // Setting null throws here, since the value is force-unwrapped before it is applied.
            binding.buttonEdit.setTextColor(value!!)
        }
    var titleKey: Int? = null
        set(value) {
            field = value
            binding.textHeader.textKey = value

        }
    var buttonTitle: Int? = null
        set(value) {
            field = value
            binding.buttonEdit.textKey = value

        }
    var onClick: OnClickListener? = null
        set(value) {
            field = value
            binding.buttonEdit.setOnClickListener(value)
        }

    var title: String? = null
        set(value) {
            field = value
            binding.textHeader.text = value

        }

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = LayoutHeaderSelectBinding.bind(this)
        // The binding is made before this check so design previews still get child views; only the
        // runtime color and text lookups are skipped.
        if (isInEditMode) return
        if (CMUserUtils.getEnterpriseColor() != null) {
            this.setBackgroundColor(CMUserUtils.getEnterpriseColor()!!.COLOR_LABEL_HEADER_BACKGROUND.hexColor)
            binding.textHeader.setTextColor(CMUserUtils.getEnterpriseColor()!!.COLOR_LABEL_HEADER_TEXT.hexColor)
        }
        // The button label defaults to the change string, and a later buttonTitle assignment
        // replaces it.
        binding.buttonEdit.textKey = R.string.change
    }

    fun setImageButton(res: Int) {
        binding.buttonEdit.setImage(top = res)
    }
}
