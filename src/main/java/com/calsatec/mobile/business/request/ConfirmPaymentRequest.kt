package com.calsatec.mobile.business.request

/**
 * Body of payment-service/payments/confirm, from the 3D Secure redirect result.
 */
class ConfirmPaymentRequest(
    var md: String? = null,
    var paReq: String? = null,
    var paymentData: String? = null,
    var paymentTransactionId: String? = null
) : BaseRequest()
