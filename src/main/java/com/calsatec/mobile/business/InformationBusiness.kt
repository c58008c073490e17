/*
 * Thin wrappers over BaseBusiness GET calls. Each chooses the path, the request whose fields
 * become the query, and the Gson type for result. Only getLanguage acts on its own result, storing
 * the texts before the caller hears back.
 */
package com.calsatec.mobile.business

import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.business.request.BaseRequest
import com.calsatec.mobile.business.request.DashboardRequest
import com.calsatec.mobile.business.response.BaseResponse
import com.calsatec.mobile.models.DashboardInfo
import com.calsatec.mobile.models.ProductMessage
import com.calsatec.mobile.utils.LanguageUtil
import com.google.gson.reflect.TypeToken

/**
 * Calls for texts and information screens.
 */
object InformationBusiness {

    /**
     * Query of api/get_term_content: "term" or "privacy".
     */
    private class TermContentRequest(val type: String) : BaseRequest()

    fun getDashboardInfo(
        activity: BaseActivity<*>,
        request: DashboardRequest,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        /**
         * DashboardRequest's fields travel as query parameters, and result arrives as
         * DashboardInfo.
         */
        BaseBusiness.getExecute(activity, "api/get_dashboard_info", request, DashboardInfo::class.java, callBack)
    }

    /**
     * Loads the texts of the customer's language into LanguageUtil.
     */
    fun getLanguage(
        activity: BaseActivity<*>,
        showLoading: Boolean,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        // Built directly rather than through getExecute because both methodGet and showLoading
        // must be set before execute.
        BaseBusiness(
            activity,
            "api/get_language",
            responseClass = object : TypeToken<Map<String, String>>() {}.type
        ) { isSuccess, response ->
            if (isSuccess) {
                // The TypeToken keeps the Map<String, String> type, so the cast matches what Gson
                // built; the texts are stored before callBack runs.
                LanguageUtil.setLanguage(response!!.result as Map<String, String>)
            }
            callBack(isSuccess, response)
        }.apply {
            methodGet = true
            this.showLoading = showLoading
        }.execute()
    }

    fun getProductMessages(
        activity: BaseActivity<*>,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        // Without the TypeToken, Gson would not know that the list holds ProductMessage objects.
        BaseBusiness.getExecute(
            activity,
            "api/get_product_messages",
            responseClass = object : TypeToken<List<ProductMessage>>() {}.type,
            callBack = callBack
        )
    }

    /**
     * The text of the terms ("term") or the privacy policy ("privacy"), as a String result.
     */
    fun getTermContent(
        activity: BaseActivity<*>,
        type: String,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        // Sends ?type=term or ?type=privacy, and String::class.java turns the JSON string result
        // into plain text.
        BaseBusiness.getExecute(activity, "api/get_term_content", TermContentRequest(type), String::class.java, callBack)
    }
}
