/*
 * Models the sign-in answer and its parts, which CMUserUtils.setSessionInfo stores field by field
 * as strings or as Gson JSON. Customer carries locale settings such as language and decimal
 * separator, AccountStatus flags enterprise users, and EnterpriseColor holds the theme colours.
 */
package com.calsatec.mobile.models

/**
 * The result of a sign-in: the keys for the main API and the payment service, and the customer.
 */
class SessionInfo(
    var session_key: String? = null,
    var id_token_payment: String? = null,
    var sign_in_type: String? = null,
    var customer: Customer? = null,
    var account_status: AccountStatus? = null,
    var enterprise_color: EnterpriseColor? = null
)

/**
 * is_register_customer is 1 for a customer who still has to register.
 */
class Customer(
    var customer_code: String? = null,
    var email: String? = null,
    var language: String? = null,
    var decimal_separator: String? = null,
    var is_register_customer: Int? = null
)

/**
 * Flags whether the account is an enterprise user or a sub-user of one; both default to false.
 */
class AccountStatus(
    var customer_code: String? = null,
    var isEnterpriseUser: Boolean = false,
    var isSubEnterpriseUser: Boolean = false
)

/**
 * Colours of an enterprise account, as hex without '#'.
 */
class EnterpriseColor(
    var COLOR_NAVIGATIONBAR_BACKGROUND: String = "",
    var COLOR_NAVIGATIONBAR_TITLE: String = "",
    var COLOR_MENULIST_SECTION_VIEW_BACKGROUND: String = "",
    var COLOR_MENULIST_SECTION_VIEW_TEXT: String = "",
    var COLOR_MENULIST_ITEM_VIEW_BACKGROUND: String = "",
    var COLOR_LABEL_HEADER_BACKGROUND: String = "",
    var COLOR_LABEL_HEADER_TEXT: String = ""
)
