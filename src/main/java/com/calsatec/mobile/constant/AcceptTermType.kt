/*
 * Maps the term type strings of the server to enum entries, with a lookup that returns null for
 * unknown strings.
 */
package com.calsatec.mobile.constant

/**
 * Term types of the accept-terms list, and the modes of the terms screen.
 */
enum class AcceptTermType(val value: String) {
    TermAndCondition("term_condition_flag"),
    ViewPrivacy("privacy_flag"),
    ViewTerm("term"),
    Contract("contract");

    /**
     * Lets callers write AcceptTermType("privacy_flag") to get ViewPrivacy.
     */
    companion object {
        /**
         * The entry with this value, or null for a type the app does not know.
         */
        operator fun invoke(value: String): AcceptTermType? = entries.firstOrNull { it.value == value }
    }
}
