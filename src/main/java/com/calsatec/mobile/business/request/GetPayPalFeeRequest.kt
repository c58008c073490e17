/*
 * Request body asking the PayPal fee for an amount, which defaults to 0.0.
 */
package com.calsatec.mobile.business.request

class GetPayPalFeeRequest(
    var amount: Double = 0.0
) : BaseRequest()
