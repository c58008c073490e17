package com.calsatec.mobile.business.request

/**
 * Dashboard filters; null ids and an empty enquiry filter nothing.
 */
class DashboardRequest(
    var product_id: Int? = null,
    var country_id: Int? = null,
    var enquiry: String? = null
) : BaseRequest()
