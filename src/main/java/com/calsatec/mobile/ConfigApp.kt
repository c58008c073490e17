/*
 * Holds fixed settings for payments and email logins, plus the server base URL, which is read from
 * resources on every access.
 */
package com.calsatec.mobile

import com.paypal.android.sdk.payments.PayPalConfiguration

/**
 * App settings. BASE_URL comes from the string resource base_url and ends with "/".
 */
object ConfigApp {

    /**
     * Reads through MyApplication.INSTANCE, so it may only be used after the application's
     * onCreate has run.
     */
    val BASE_URL: String
        get() = MyApplication.INSTANCE.getString(R.string.base_url)

    val PAYPAL_CONFIG_ENVIRONMENT: String = PayPalConfiguration.ENVIRONMENT_NO_NETWORK

    /**
     * The no-network environment accepts any client id.
     */
    const val PAYPAL_CONFIG_CLIENT_ID = "no-network-client-id"

    /**
     * The Auth0 database connection that email logins use.
     */
    fun getConnectionDBAuth0(): String = "Username-Password-Authentication"

    fun getAuth0Scope(): String = "openid profile email"
}
