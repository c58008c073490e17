/*
 * Request bodies for envelope calls, each adding one nullable envelope, postbox or address id to
 * the BaseRequest fields.
 */
package com.calsatec.mobile.business.request

class EnvelopeRequest(var envelope_id: Int? = null) : BaseRequest()

/**
 * postbox_id null or 0 loads the envelopes of every postbox.
 */
class LoadEnvelopeRequest(var postbox_id: Int? = null) : BaseRequest()

/**
 * shipping_address_id null checks against the customer's first address.
 */
class CheckEnvelopeCustomsRequest(
    var envelope_id: Int? = null,
    var shipping_address_id: Int? = null
) : BaseRequest()
