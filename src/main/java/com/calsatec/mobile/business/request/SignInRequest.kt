package com.calsatec.mobile.business.request

/**
 * A social sign-in sends no password but the provider's type and token.
 */
class SignInRequest(
    var email: String? = null,
    var password: String? = null,
    var type: String? = null,
    var token: String? = null
) : BaseRequest()
