package com.calsatec.mobile.models

/**
 * A saved payment card. payment_id is a decimal integer as text; primary_card is 1 for the
 * primary card.
 */
class CardPayment(
    var payment_id: String? = null,
    var card_name: String? = null,
    var card_number: String? = null,
    var primary_card: Int? = null,
    var provider: String? = null
)
