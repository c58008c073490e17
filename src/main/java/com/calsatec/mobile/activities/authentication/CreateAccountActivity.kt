/*
 * Supplies BaseActivity with only its binding's inflate and its title key, and adds no behaviour
 * of its own.
 */
package com.calsatec.mobile.activities.authentication

import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.databinding.ActivityCreateAccountBinding

/**
 * Shows its title only. Its button on the sign-in screen is hidden in this app type.
 */
class CreateAccountActivity : BaseActivity<ActivityCreateAccountBinding>(ActivityCreateAccountBinding::inflate) {
    override var titleKey = R.string.create_account
}
