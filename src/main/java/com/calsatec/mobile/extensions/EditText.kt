/*
 * Extensions that move keyboard focus onto or off an EditText, test for non-whitespace text, and
 * set its hint from a localized string key. becomeFirstResponder and resignFirstResponder form a
 * pair: one requests focus and shows the soft keyboard, the other clears focus and hides it.
 */
package com.calsatec.mobile.extensions

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.calsatec.mobile.utils.LanguageUtil

fun EditText.becomeFirstResponder() {
    requestFocus()
    val inputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

val EditText.hasText: Boolean
    get() {
        return this.text.toString().isNotBlank()
    }

/**
 * The key lives in the view's tag, so any other tag value makes the getter return null, and
 * assigning null leaves both tag and hint unchanged.
 */
var EditText.placeholderKey: Int?
    get() {
        return tag as? Int
    }
    set(value) {
        value?.let {
            this.tag = value
            this.hint = LanguageUtil.getString(value)
        }
    }

fun EditText.resignFirstResponder() {
    clearFocus()
    // Any NullPointerException from the lookup or the hide call is only logged, not rethrown.
    try {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    } catch (e: NullPointerException) {
        e.printStackTrace()
    }
}
