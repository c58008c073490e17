package com.calsatec.mobile.business.request

/**
 * envelope_ids is the comma separated list of envelopes to ship.
 */
class CalculateEnvShippingRequest(
    var envelope_ids: String? = null,
    var shipping_type: Int = 0,
    var postbox_id: Int? = null,
    var included_all_flag: Int = 0,
    var shipping_address_id: Int? = null
) : BaseRequest()
