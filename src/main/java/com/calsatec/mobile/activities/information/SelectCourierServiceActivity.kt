/*
 * Shows courier shipping rates for the envelopes passed in the launching intent and lets the user
 * change the destination address. initView reads the extras and wires the address view's change
 * button to ChangeForwardingAddressActivity. When that screen returns RESULT_OK, activityResult
 * stores the new address and calls reloadData. reloadData posts the envelope ids, shipping type,
 * flags and address id to api/calculate_shipping_all and fills the adapter with the returned
 * rates.
 */
package com.calsatec.mobile.activities.information

import android.app.Activity
import android.content.Intent
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.activities.addresses.ChangeForwardingAddressActivity
import com.calsatec.mobile.adapters.SelectCourierServiceAdapter
import com.calsatec.mobile.business.BaseBusiness
import com.calsatec.mobile.business.request.CalculateEnvShippingRequest
import com.calsatec.mobile.business.response.BaseResponse
import com.calsatec.mobile.databinding.ActivitySelectCourierServiceBinding
import com.calsatec.mobile.models.CMEnvelope
import com.calsatec.mobile.models.CalculatedShippingServices
import com.calsatec.mobile.models.UserAddress

class SelectCourierServiceActivity :
  BaseActivity<ActivitySelectCourierServiceBinding>(ActivitySelectCourierServiceBinding::inflate) {

  private var envelopeIds: String? = null
  private var shippingType: Int = 0
  private var includedAllFlag: Int = 0
  private var envelope: CMEnvelope? = null
  private var postboxId: Int? = null
  /**
   * The setter refreshes the address view only for non-null values, so assigning null keeps the
   * old text on screen.
   */
  var selectedAddress: UserAddress? = null
    set(value) {
      field = value
      value?.let {
        viewBinding.selectAddressView.content = it.displayAddress
      }
    }
  private val courierServiceAdapter: SelectCourierServiceAdapter = SelectCourierServiceAdapter(this)
  private var shippingInformation: CalculatedShippingServices? = null
  /**
   * Never reassigned here, so the title is always the shipping-rate string.
   */
  override var titleKey: Int = R.string.shipping_rate

  override fun initView() {
    super.initView()

    viewBinding.recyclerView.adapter = courierServiceAdapter
    viewBinding.selectAddressView.titleKey = R.string.shipping_to

    intent.extras?.let {
      envelope = it.getParcelable(EXTRA_ENVELOPE)
      shippingType = it.getInt(EXTRA_SHIPPING_TYPE)
      includedAllFlag = it.getInt(EXTRA_INCLUDE_ALL_FLAG)
      envelopeIds = it.getString(EXTRA_ENVELOPE_IDS)
      // getInt returns 0 when the key is absent, so postboxId is null only when the intent carries
      // no extras at all.
      postboxId = it.getInt(EXTRA_POSTBOX_ID)

      // Assigning through the setter also shows this address in selectAddressView.
      it.getParcelable<UserAddress>(EXTRA_USER_ADDRESS)?.let { address ->
        selectedAddress = address
      }
    }

    viewBinding.selectAddressView.setOnChangeClick {
      val intent = Intent(this@SelectCourierServiceActivity, ChangeForwardingAddressActivity::class.java)
      intent.putExtra(EXTRA_ENVELOPE, envelope)
      intent.putExtra(EXTRA_ENVELOPE_IDS, envelopeIds)
      intent.putExtra(EXTRA_USER_ADDRESS, selectedAddress)

      // 13: request code for changing the forwarding address
      startActivity(intent, 13)
    }
  }

  override fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (Activity.RESULT_OK == resultCode) {
      // Every RESULT_OK is handled this way, whatever the request code, and the returned intent
      // must be non-null or the !! throws.
      selectedAddress = data!!.getParcelableExtra(EXTRA_USER_ADDRESS)
      reloadData()
    }
  }

  override fun reloadData() {
    val request = CalculateEnvShippingRequest(envelopeIds, shippingType)
    request.postbox_id = postboxId
    request.included_all_flag = includedAllFlag
    // This stays null until an address is known, and then the response's customer address fills it
    // in.
    request.shipping_address_id = selectedAddress?.shipping_address_id

    BaseBusiness.defaultExecute(this,
        "api/calculate_shipping_all", request, CalculatedShippingServices::class.java, lambda@{ isSuccess: Boolean, response: BaseResponse? ->
      if (!isSuccess) {
        // On failure the adapter and the selected address keep their previous values.
        return@lambda
      }
      shippingInformation = response!!.result as CalculatedShippingServices
      // The server's default address is adopted only when none is set, so a reload never replaces
      // the user's chosen address.
      if (selectedAddress == null) {
        selectedAddress = shippingInformation!!.customers_address
      }
      courierServiceAdapter.setData(shippingInformation!!.allServicesRates)
    })
  }

  /**
   * These are keys for intent extras, and EXTRA_SERVICE_DETAIL is not read in this class.
   */
  companion object {
    const val EXTRA_SHIPPING_TYPE = "com.calsatec.mobile.extras.EXTRA_SHIPPING_TYPE"
    const val EXTRA_SERVICE_DETAIL = "com.calsatec.mobile.extras.EXTRA_SERVICE_DETAIL"
    const val EXTRA_INCLUDE_ALL_FLAG = "com.calsatec.mobile.extras.EXTRA_INCLUDE_ALL_FLAG"
    const val EXTRA_ENVELOPE_IDS = "com.calsatec.mobile.extras.EXTRA_ENVELOPE_IDS"
    const val EXTRA_POSTBOX_ID = "com.calsatec.mobile.extras.EXTRA_POSTBOX_ID"
  }
}
