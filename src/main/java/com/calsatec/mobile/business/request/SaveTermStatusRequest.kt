package com.calsatec.mobile.business.request

/**
 * confirm_flag 1 accepts the term; signature is the signed image as Base64, when one is asked.
 */
class SaveTermStatusRequest(
    var type: String? = null,
    var confirm_flag: Int? = null,
    var signature: String? = null
) : BaseRequest()
