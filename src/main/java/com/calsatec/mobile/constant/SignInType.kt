/*
 * Enumerates the sign-in methods, each with the lowercase string it sends.
 */
package com.calsatec.mobile.constant

/**
 * How the user signed in. value is sent to the server and kept in CMUserUtils.
 */
enum class SignInType(val value: String) {
    Email("email"),
    Facebook("facebook"),
    Google("google")
}
