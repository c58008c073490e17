/*
 * GET wrappers for the signed-in customer's data. Each names its path and the Gson type for
 * result. Only getUserInformation keeps anything: it stores the customer in CMUserUtils before the
 * caller's callback runs.
 */
package com.calsatec.mobile.business

import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.business.response.BaseResponse
import com.calsatec.mobile.models.CMInterfaceCloud
import com.calsatec.mobile.models.CMOpenBalance
import com.calsatec.mobile.models.CardPayment
import com.calsatec.mobile.models.CustomerInfo
import com.calsatec.mobile.models.UserAddress
import com.calsatec.mobile.utils.CMUserUtils
import com.google.gson.reflect.TypeToken

/**
 * Calls about the signed-in customer.
 */
object UserSettingBusiness {

    /**
     * Loads the customer info and keeps its customer in CMUserUtils.
     */
    fun getUserInformation(
        activity: BaseActivity<*>,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        BaseBusiness.getExecute(
            activity,
            "api/get_customer_info",
            responseClass = CustomerInfo::class.java
        ) { isSuccess, response ->
            if (isSuccess) {
                // Only the customer part of CustomerInfo is stored; the whole CustomerInfo still
                // reaches callBack as result.
                CMUserUtils.setCustomerInfo((response!!.result as CustomerInfo).customer)
            }
            callBack(isSuccess, response)
        }
    }

    fun getCardList(
        activity: BaseActivity<*>,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        // The TypeToken keeps the CardPayment element type, so result is a List<CardPayment>.
        BaseBusiness.getExecute(
            activity,
            "api/get_card_list",
            responseClass = object : TypeToken<List<CardPayment>>() {}.type,
            callBack = callBack
        )
    }

    fun getOpenBalance(
        activity: BaseActivity<*>,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        // result is one CMOpenBalance object, not a list.
        BaseBusiness.getExecute(
            activity,
            "api/get_open_balance",
            responseClass = CMOpenBalance::class.java,
            callBack = callBack
        )
    }

    fun getListInterfaces(
        activity: BaseActivity<*>,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        // An array class is used instead of a TypeToken, so result is an Array<CMInterfaceCloud>
        // that can go straight into InterfacesAdapter.list.
        BaseBusiness.getExecute(
            activity,
            "api/get_list_interfaces",
            responseClass = Array<CMInterfaceCloud>::class.java,
            callBack = callBack
        )
    }

    fun getListShippingAddress(
        activity: BaseActivity<*>,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        // result is a List<UserAddress>.
        BaseBusiness.getExecute(
            activity,
            "api/get_list_shipping_address",
            responseClass = object : TypeToken<List<UserAddress>>() {}.type,
            callBack = callBack
        )
    }
}
