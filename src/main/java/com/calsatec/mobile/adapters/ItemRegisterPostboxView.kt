/*
 * Shows one postbox fee offer from a PostboxFee model inside a custom RelativeLayout. The child
 * views are bound once in onFinishInflate, so setData must only be called after inflation, or the
 * lateinit binding throws. setData fills the header, the monthly fee, the total and two optional
 * fee lines, and hides the lines that don't apply.
 */
package com.calsatec.mobile.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.calsatec.mobile.R
import com.calsatec.mobile.databinding.ItemRegisterPostboxBinding
import com.calsatec.mobile.extensions.isHidden
import com.calsatec.mobile.extensions.textKey
import com.calsatec.mobile.models.PostboxFee
import com.calsatec.mobile.utils.CMCommonUtils
import com.calsatec.mobile.utils.LanguageUtil

class ItemRegisterPostboxView(context: Context, attrs: AttributeSet) :
  RelativeLayout(context, attrs) {
  private lateinit var viewBinding: ItemRegisterPostboxBinding
  var position = 0

  override fun onFinishInflate() {
    super.onFinishInflate()
    // Binding to this view itself works because its children are already inflated when this
    // callback runs.
    viewBinding = ItemRegisterPostboxBinding.bind(this)
    viewBinding.contentLayout.elevation = 2F
  }

  @SuppressLint("SetTextI18n")
  fun setData(item: PostboxFee, isYearly: Boolean) {
    viewBinding.textHeader.text = item.title
    viewBinding.textDiscount.text = item.day_of_payout_message
    // The payout message line is visible only for yearly plans.
    viewBinding.textDiscount.isHidden = !isYearly
    viewBinding.textPostboxFee.text =
      CMCommonUtils.formatCurrency(item.postbox_fee, currencySign = "€") + "/"
    viewBinding.textPeriod.textKey = R.string.month
    val textTotal =
      "${LanguageUtil.getString(R.string.total)}: ${
        CMCommonUtils.formatCurrency(
          item.paid_postbox_fee,
          currencySign = "€"
        )
      }"
    viewBinding.textTotal.text = textTotal
    // The setup fee shows only when the location flag equals 1 and the fee is positive, so flag 1
    // with a zero fee stays hidden.
    if (item.location_setup_fee_flag == 1 && item.setup_fee > 0) {
      viewBinding.textSetupFee.isHidden = false
      viewBinding.textSetupFee.text =
        "${LanguageUtil.getString(R.string.setup_fee_authorities)}: ${
          CMCommonUtils.formatCurrency(
            item.setup_fee,
            currencySign = "€"
          )
        }"
    } else {
      viewBinding.textSetupFee.isHidden = true
    }
    // Both optional lines are set to shown or hidden on every call, so a reused view does not keep
    // the previous item's visibility.
    if (item.additional_service_fee > 0) {
      viewBinding.textAdditionalFee.isHidden = false
      viewBinding.textAdditionalFee.text =
        "${LanguageUtil.getString(R.string.additional_service_fee)}: ${
          CMCommonUtils.formatCurrency(
            item.additional_service_fee,
            currencySign = "€"
          )
        }"
    } else {
      viewBinding.textAdditionalFee.isHidden = true
    }
  }
}
