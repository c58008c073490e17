package com.calsatec.mobile.models

/**
 * Fees of one postbox type in EUR. The setup fee applies only when location_setup_fee_flag is 1.
 */
class PostboxFee(
    var postbox_type: Int? = null,
    var title: String? = null,
    var day_of_payout_message: String? = null,
    var postbox_fee: Double = 0.0,
    var paid_postbox_fee: Double = 0.0,
    var location_setup_fee_flag: Int? = null,
    var setup_fee: Double = 0.0,
    var additional_service_fee: Double = 0.0
)
