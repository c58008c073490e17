package com.calsatec.mobile.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The amounts to pay before an order goes on, in EUR. trigger_type tells what asks for it.
 */
@Parcelize
class PrePayment(
    var trigger_type: Int = 0,
    var open_balance_due: Double = 0.0,
    var open_balance_this_month: Double = 0.0,
    var other_prepayment_cost: Double = 0.0,
    var estimated_cost: Double = 0.0,
    var total_balance: Double = 0.0
) : Parcelable
