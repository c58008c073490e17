package com.calsatec.mobile.models

/**
 * The "meta" object of a payment-service answer. code is kept as text, callers parse it.
 */
class AdYenResponse(
    var code: String? = null,
    var messages: List<String>? = null
)
