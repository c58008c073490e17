/*
 * Extends the edit text with a hook for when back closes the keyboard and with a parser for typed
 * amounts.
 */
package com.calsatec.mobile.views

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

class CMEditText(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {
    /**
     * Called with this field and its text when back closes the keyboard.
     */
    var mOnImeBack: ((CMEditText, String) -> Unit)? = null

    /**
     * The typed amount with grouping commas removed; blank or unparsable text gives 0.0.
     */
    val amount: Double
        get() {
            // Only commas are stripped, so "1,234.50" gives 1234.5, while "12,5" becomes 125.0.
            return text.toString().replace(",", "").toDoubleOrNull() ?: 0.0
        }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only key-up runs the callback, so one back press calls it once; the event is still
        // passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            mOnImeBack?.invoke(this, text.toString())
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
