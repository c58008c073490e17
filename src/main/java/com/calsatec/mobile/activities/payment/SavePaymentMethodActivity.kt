/*
 * Supplies BaseActivity with only its binding's inflate and its title key, and adds no behaviour
 * of its own.
 */
package com.calsatec.mobile.activities.payment

import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.databinding.ActivitySavePaymentMethodBinding

/**
 * Shows its title only, so it returns no RESULT_OK and the card list is not reloaded.
 */
class SavePaymentMethodActivity : BaseActivity<ActivitySavePaymentMethodBinding>(ActivitySavePaymentMethodBinding::inflate) {
    override var titleKey = R.string.add_credit_card
}
