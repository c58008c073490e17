/*
 * A row showing a title, a content text, an optional divider line and a change button that stays
 * hidden until a click listener is given. The layout is inflated into this view during
 * construction, so the setters can be used right away. The hidden-line and title XML attributes
 * are read once in init.
 */
package com.calsatec.mobile.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.calsatec.mobile.R
import com.calsatec.mobile.databinding.LayoutItemViewBinding
import com.calsatec.mobile.extensions.isHidden
import com.calsatec.mobile.extensions.textKey

class CMItemView(
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(context, attrs) {
    /**
     * Declared before the init block, so the children already exist when init applies the XML
     * attributes through the setters.
     */
    private val viewBinding: LayoutItemViewBinding =
        LayoutItemViewBinding.inflate(LayoutInflater.from(context), this)

    var titleKey: Int? = null
        set(value) {
            field = value
            viewBinding.textTitle.textKey = value

        }
    var title: String? = null
        set(value) {
            field = value
            viewBinding.textTitle.text = value
        }

    var content: String? = null
        set(value) {
            field = value
            viewBinding.textContent.text = value
        }
    var isBoldContent: Boolean? = null
        set(value) {
            field = value
            // Null and false both give normal weight, and only true sets bold.
            viewBinding.textContent.setTypeface(null, if (value == true) Typeface.BOLD else Typeface.NORMAL)
        }
    var isBoldTitle: Boolean? = null
        set(value) {
            field = value
            viewBinding.textTitle.setTypeface(null, if (value == true) Typeface.BOLD else Typeface.NORMAL)
        }
    var isHiddenLine: Boolean? = null
        set(value) {
            field = value
            // A null value shows the line, the same as false.
            viewBinding.lineView.isHidden = value ?: false

        }

    /**
     * Shows the change button, which stays hidden until a listener is set.
     */
    fun setOnChangeClick(listener: OnClickListener) {
        viewBinding.buttonChange.textKey = R.string.change
        viewBinding.buttonChange.isHidden = false
        viewBinding.buttonChange.setOnClickListener(listener)
    }

    init {


        // Both default style arguments are 0, so only the XML attributes and the theme supply
        // values.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.CMItemView,
            0, 0
        )

        try {
            // The title text is written directly, so the title property stays null.
            isHiddenLine = typedArray.getBoolean(R.styleable.CMItemView_hiddenLine, false)
            viewBinding.textTitle.text = typedArray.getString(R.styleable.CMItemView_itemTitle)
        } finally {
            // The typed array is recycled even if reading an attribute throws.
            typedArray.recycle()
        }

    }
}
