package com.calsatec.mobile.models

/**
 * total_amount is the amount plus the PayPal fee, as text (it may be grouped, e.g. "1,234.50").
 */
class PayPalFee(
    var total_amount: String = ""
)
