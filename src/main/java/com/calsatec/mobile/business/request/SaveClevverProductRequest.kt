package com.calsatec.mobile.business.request

/**
 * A product order and its price queries. The formation, domestic_ and your_ fields are the
 * company and correspondence address of a US legal address.
 */
class SaveClevverProductRequest(
    var type: String? = null,
    var location_id: Int? = null,
    var registered_id: Int? = null,
    var tariff: Int? = null,
    var contract_term: String? = null,
    var company: String? = null,
    var formation_month: Int? = null,
    var formation_day: Int? = null,
    var formation_year: Int? = null,
    var formation_state: String? = null,
    var entity_type: String? = null,
    var domestic_address1: String? = null,
    var domestic_address2: String? = null,
    var domestic_city: String? = null,
    var domestic_country: String? = null,
    var domestic_state: String? = null,
    var domestic_zipcode: String? = null,
    var your_first_name: String? = null,
    var your_last_name: String? = null,
    var your_email: String? = null,
    var your_address_line1: String? = null,
    var your_address_line2: String? = null,
    var your_city: String? = null,
    var your_phone: String? = null,
    var your_zipcode: String? = null,
    var your_country: String? = null,
    var your_state: String? = null
) : BaseRequest()
