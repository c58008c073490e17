/*
 * Supplies BaseActivity with only its binding's inflate and its title key; nothing here calls
 * setResult.
 */
package com.calsatec.mobile.activities.authentication

import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.databinding.ActivityForgotPasswordBinding

/**
 * Shows its title only. It never sets RESULT_OK, because SignInActivity hands any RESULT_OK to
 * the social sign-in callback, which this app type never creates.
 */
class ForgotPasswordActivity : BaseActivity<ActivityForgotPasswordBinding>(ActivityForgotPasswordBinding::inflate) {
    override var titleKey = R.string.forgot_password
}
