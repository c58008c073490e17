/*
 * Validates the sign-in form fields.
 */
package com.calsatec.mobile.utils

import android.app.Activity
import android.util.Patterns
import android.widget.EditText
import com.calsatec.mobile.R

object ValidateUtil {

    /**
     * Checks the sign-in fields. On the first problem it tells the user in a dialog and returns
     * false.
     */
    fun checkValidLogin(activity: Activity, emailEt: EditText, passwordEt: EditText): Boolean {
        val email = emailEt.text.toString().trim()
        // The branches are tried in order, so only the first problem is reported; e.g. an empty
        // email reports msg_enter_email even when the password is empty too.
        val messageKey = when {
            email.isEmpty() -> R.string.msg_enter_email
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> R.string.msg_invalid_email
            // The password is not trimmed, so spaces alone count as input.
            passwordEt.text.isNullOrEmpty() -> R.string.msg_enter_password
            else -> return true
        }
        CMDialogUtil.showSimpleDialog(activity, messageKey)
        return false
    }
}
