/*
 * Holds one prepayment row's Int title, two optional amount strings and a hidden-line flag.
 */
package com.calsatec.mobile.adapters

data class ItemPrepayment(
  var title: Int,
  var amount: String? = null,
  var otherAmount: String? = null,
  var isHiddenLine: Boolean = false
)
