package com.calsatec.mobile.business.request

/**
 * Body of payment-service/payments; amount is in EUR.
 */
class CardPaymentRequest(
    var paymentId: Int = 0,
    var amount: Double = 0.0,
    var returnUrl: String? = null
) : BaseRequest()
