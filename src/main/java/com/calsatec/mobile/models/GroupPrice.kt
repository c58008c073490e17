/*
 * Models price tables as titled groups of name and value text lines.
 */
package com.calsatec.mobile.models

/**
 * A titled group of price lines of one postbox tier.
 */
class GroupPrice(
    var text: String? = null,
    var items: List<PriceInfo> = emptyList()
)

class PriceInfo(
    var item_name: String? = null,
    var value: String? = null
)
