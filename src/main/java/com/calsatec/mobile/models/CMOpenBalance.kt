package com.calsatec.mobile.models

/**
 * Amounts in EUR.
 */
class CMOpenBalance(
    var open_balance: Double = 0.0,
    var open_balance_this_month: Double = 0.0
)
