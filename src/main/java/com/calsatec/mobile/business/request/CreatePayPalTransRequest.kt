package com.calsatec.mobile.business.request

/**
 * amount is the total before the PayPal fee; trans_id is PayPal's transaction id.
 */
class CreatePayPalTransRequest(
    var amount: Double = 0.0,
    var trans_id: String? = null
) : BaseRequest()
