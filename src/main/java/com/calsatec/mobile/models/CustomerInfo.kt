/*
 * Models the customer profile answer: the customer, the chosen currency and the lists of languages
 * and currencies to choose from.
 */
package com.calsatec.mobile.models

/**
 * The customer with the languages and currencies to choose from.
 */
class CustomerInfo(
    var language: List<CMLanguage>? = null,
    var customer: Customer? = null,
    var currency: CMCurrencyRate? = null,
    var list_currency: List<CMCurrencyRate>? = null
)

/**
 * One selectable language as a code and a display name.
 */
class CMLanguage(
    var code: String? = null,
    var name: String? = null
)

/**
 * currency_rate converts an amount in EUR into this currency.
 */
class CMCurrencyRate(
    var currency_short: String = "",
    var currency_rate: Double = 0.0,
    var currency_sign: String? = null
)
