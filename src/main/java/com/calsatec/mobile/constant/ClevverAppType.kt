/*
 * Enumerates the app types by the string each is compared against.
 */
package com.calsatec.mobile.constant

/**
 * App types. The code compares value with the build's app type, "VERIFICATION" here.
 */
enum class ClevverAppType(val value: String) {
    Verification("VERIFICATION"),
    Mail("MAIL")
}
