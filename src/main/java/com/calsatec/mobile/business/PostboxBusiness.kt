/*
 * Wrappers over BaseBusiness for the postbox and product-ordering calls. Most are GETs whose
 * request fields become the query and whose result Gson converts to the named model, while
 * saveTerm, orderProduct and submitConfirmationProduct POST. Several calls share
 * SaveClevverProductRequest, so the same filled-in request can ask for registration info, the
 * legal address price and the fees.
 */
package com.calsatec.mobile.business

import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.business.request.BaseRequest
import com.calsatec.mobile.business.request.SaveClevverProductRequest
import com.calsatec.mobile.business.request.SaveTermStatusRequest
import com.calsatec.mobile.business.response.BaseResponse
import com.calsatec.mobile.models.AcceptTerm
import com.calsatec.mobile.models.CMLocation
import com.calsatec.mobile.models.CMPostBox
import com.calsatec.mobile.models.CMProductPrice
import com.calsatec.mobile.models.LegalAddressInfo
import com.calsatec.mobile.models.PostboxFee
import com.calsatec.mobile.models.PrePayment
import com.google.gson.reflect.TypeToken

/**
 * Calls about postboxes, products and their setup.
 */
object PostboxBusiness {

    fun getRegistrationAddressInfo(
        activity: BaseActivity<*>,
        request: SaveClevverProductRequest,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        BaseBusiness.getExecute(
            activity,
            "api/get_registration_address_info",
            request,
            LegalAddressInfo::class.java,
            callBack
        )
    }

    fun getPriceOfLegalAddress(
        activity: BaseActivity<*>,
        request: SaveClevverProductRequest,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        BaseBusiness.getExecute(activity, "api/get_price_of_legal_address", request, CMProductPrice::class.java, callBack)
    }

    /**
     * Orders the product, then opens the confirmation of the activity's setup process.
     */
    fun orderProduct(activity: BaseActivity<*>, request: SaveClevverProductRequest) {
        // There is no callback here: a failure is reported only by BaseBusiness's dialog or the
        // 401 redirect, and success moves on to the confirmation.
        BaseBusiness.defaultExecute(activity, "api/order_product", request) { isSuccess, _ ->
            if (isSuccess) {
                // The process type is read from the activity when the answer arrives, not when the
                // order was sent.
                activity.startConfirmProduct(activity.processType)
            }
        }
    }

    fun saveTerm(
        activity: BaseActivity<*>,
        request: SaveTermStatusRequest,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        // Posts the request as JSON; the result stays raw JSON since no class is given.
        BaseBusiness.defaultExecute(activity, "api/save_term_status", request, callBack = callBack)
    }

    /**
     * Confirms the ordered products. showLoading false leaves the loading view to the caller.
     */
    fun submitConfirmationProduct(
        activity: BaseActivity<*>,
        showLoading: Boolean,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        // A POST with an empty body, {}, built directly so that showLoading can be set before
        // execute.
        BaseBusiness(activity, "api/submit_confirmation_product", BaseRequest(), callBack = callBack).apply {
            this.showLoading = showLoading
        }.execute()
    }

    fun getLocationPostboxes(
        activity: BaseActivity<*>,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        // The TypeToken lets Gson build a List<CMLocation>, so callers can cast result to that
        // list.
        BaseBusiness.getExecute(
            activity,
            "api/get_location_postboxes",
            responseClass = object : TypeToken<List<CMLocation>>() {}.type,
            callBack = callBack
        )
    }

    fun getListUserPostboxes(
        activity: BaseActivity<*>,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        // result is a List<CMPostBox>, the type that RightMenuPostboxesAdapter.list takes.
        BaseBusiness.getExecute(
            activity,
            "api/get_list_user_postboxes",
            responseClass = object : TypeToken<List<CMPostBox>>() {}.type,
            callBack = callBack
        )
    }

    fun getListAcceptTerms(
        activity: BaseActivity<*>,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        BaseBusiness.getExecute(
            activity,
            "api/get_list_accept_terms",
            responseClass = object : TypeToken<List<AcceptTerm>>() {}.type,
            callBack = callBack
        )
    }

    /**
     * The prepayment of the pending order.
     */
    fun getPrePayment(
        activity: BaseActivity<*>,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        // The request has no fields, so the GET carries no query.
        BaseBusiness.getExecute(activity, "api/get_prepayment", responseClass = PrePayment::class.java, callBack = callBack)
    }

    fun getPostboxFees(
        activity: BaseActivity<*>,
        request: SaveClevverProductRequest,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        // The same request as the legal-address calls, sent as the query; result is a
        // List<PostboxFee>.
        BaseBusiness.getExecute(
            activity,
            "api/get_postbox_fees",
            request,
            object : TypeToken<List<PostboxFee>>() {}.type,
            callBack
        )
    }
}
