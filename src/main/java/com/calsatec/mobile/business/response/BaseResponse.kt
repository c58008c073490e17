package com.calsatec.mobile.business.response

/**
 * One API answer. status 0 is success; result holds the converted payload. redirect 1 marks a
 * payment Action in result, and paymentTransactionId then carries the transaction id.
 */
class BaseResponse(
    var status: Int = 1,
    var code: Int = 0,
    var message: String? = null,
    var result: Any? = null,
    var redirect: Int = 0,
    var paymentTransactionId: String? = null
)
