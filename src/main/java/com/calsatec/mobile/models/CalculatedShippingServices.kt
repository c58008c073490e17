package com.calsatec.mobile.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The rates of every courier service for one shipment, and the customer's default address.
 */
class CalculatedShippingServices(
    var customers_address: UserAddress? = null,
    var allServicesRates: List<ShippingRate>? = null
)

/**
 * The price of one courier service, in EUR.
 */
@Parcelize
class ShippingRate(
    var courier_name: String? = null,
    var service_name: String? = null,
    var price: Double = 0.0
) : Parcelable
