package com.calsatec.mobile.models

/**
 * A postbox of the customer; number_new_item is the count of unread items.
 */
class CMPostBox(
    var postbox_id: Int? = null,
    var postbox_name: String? = null,
    var location_name: String? = null,
    var number_new_item: Int? = null,
    var postbox_type: Int? = null
)
