/*
 * Text view used as a picker button: the chosen value is kept as text and the placeholder as hint,
 * so clearing the text lets the hint show. The drop-down arrow at the end is turned on at
 * construction and can be hidden later with setHiddenArrow.
 */
package com.calsatec.mobile.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.calsatec.mobile.R
import com.calsatec.mobile.extensions.setImage
import com.calsatec.mobile.utils.LanguageUtil

/**
 * Picker button: the chosen value is its text, the placeholder its hint, with a drop-down arrow at
 * the end.
 */
class CMSelectButton(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    init {
        setHiddenArrow(false)
    }

    /**
     * Clears the chosen value so the translated placeholder shows.
     */
    fun setPlaceholderKey(key: Int) {
        setPlaceholder(LanguageUtil.getString(key))
    }

    fun setPlaceholder(text: String) {
        this.text = null
        hint = text
    }

    fun setHiddenArrow(isHidden: Boolean) {
        setImage(end = if (isHidden) 0 else R.drawable.ic_arrow_drop_down)
    }
}
