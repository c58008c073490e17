/*
 * Models the dashboard answer: the category and country filter lists, the total balance, and for
 * each category the active and available products.
 */
package com.calsatec.mobile.models

/**
 * The filters, the balance and the products shown on the dashboard.
 */
class DashboardInfo(
    var list_products_category: List<CMProduct>? = null,
    var list_location_countries: List<CMCountry>? = null,
    var total_saldo: Double = 0.0,
    var result_list: List<DashboardResults>? = null
)

/**
 * One product category with the customer's active products and those still available.
 */
class DashboardResults(
    var product_id: Int? = null,
    var product_name: String? = null,
    var image_url: String? = null,
    var list_active_products: Array<CMProduct>? = null,
    var list_available_products: Array<CMProduct>? = null
)

/**
 * A country entry with an id, a name and a code, also used by LegalAddressInfo.
 */
class CMCountry(
    var id: Int? = null,
    var country_name: String? = null,
    var country_code: String? = null
)
