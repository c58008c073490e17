/*
 * Supplies BaseActivity with only its binding's inflate and its title key, and adds no behaviour
 * of its own.
 */
package com.calsatec.mobile.activities.authentication

import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.databinding.ActivitySelectProductBinding

/**
 * Shows its title only. A new social sign-in lands here, and that path is off in this app type.
 */
class SelectProductActivity : BaseActivity<ActivitySelectProductBinding>(ActivitySelectProductBinding::inflate) {
    override var titleKey = R.string.select_product
}
