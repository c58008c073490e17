package com.calsatec.mobile.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A shipping address. country_name stands in when shipment_country_name is blank.
 */
@Parcelize
class UserAddress(
    var shipping_address_id: Int? = null,
    var shipment_address_name: String? = null,
    var shipment_company: String? = null,
    var shipment_street: String? = null,
    var shipment_postcode: String? = null,
    var shipment_city: String? = null,
    var shipment_region: String? = null,
    var shipment_country_name: String? = null,
    var country_name: String? = null,
    var shipment_phone_number: String? = null
) : Parcelable {

    /**
     * The non-blank parts joined with ", ", in the order the address list shows them.
     */
    val displayAddress: String
        get() = listOf(
            shipment_address_name, shipment_company, shipment_street, shipment_postcode,
            shipment_city, shipment_region,
            if (shipment_country_name.isNullOrBlank()) country_name else shipment_country_name,
            shipment_phone_number
        ).filterNot { it.isNullOrBlank() }.joinToString(", ")
}
