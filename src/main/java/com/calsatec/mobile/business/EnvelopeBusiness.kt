/*
 * Groups the envelope and mailbox endpoints. Each call builds a BaseBusiness from an endpoint
 * path, a request object, an optional response model class and the caller's callback. Some calls
 * set methodGet on the instance before execute, others go through defaultExecute, and viewScans
 * calls download with a target file path instead of execute.
 */
package com.calsatec.mobile.business

import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.business.request.BaseRequest
import com.calsatec.mobile.business.request.CheckEnvelopeCustomsRequest
import com.calsatec.mobile.business.request.EnvelopeRequest
import com.calsatec.mobile.business.request.LoadEnvelopeRequest
import com.calsatec.mobile.business.response.BaseResponse
import com.calsatec.mobile.models.CMEnvelope
import com.calsatec.mobile.models.EnvelopeCategory
import com.calsatec.mobile.models.EnvelopeCustomsInfo

object EnvelopeBusiness {

    fun callAPIGetEnvelopeDetail(
        activity: BaseActivity<*>,
        request: EnvelopeRequest,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        BaseBusiness(
            activity,
            "api/envelope/detail",
            request,
            CMEnvelope::class.java,
            callBack
        ).apply {
            // methodGet is set inside apply so it is already in place when execute runs on the
            // same instance.
            methodGet = true
        }.execute()
    }

    fun callAPIGetListEnvelopeCategories(
        activity: BaseActivity<*>,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        // A plain BaseRequest is sent because listing categories takes no caller-supplied
        // parameters.
        BaseBusiness(
            activity,
            "api/envelope/get_envelope_category_list",
            BaseRequest(),
            EnvelopeCategory::class.java,
            callBack
        ).apply {
            methodGet = true
        }.execute()
    }

    fun callAPIGetListEnvelopes(
        context: BaseActivity<*>,
        request: LoadEnvelopeRequest,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        // No response class is passed, so the constructor's default for that parameter applies,
        // and callBack is given by name to skip it.
        BaseBusiness(
            context,
            "api/mailbox/load_envelope",
            request,
            callBack = callBack
        ).apply {
            methodGet = true
        }.execute()
    }

    /**
     * Call api get customs declaration for one env
     */
    fun checkCustomsDeclarationForEnv(
        context: BaseActivity<*>,
        request: CheckEnvelopeCustomsRequest,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        // Unlike the detail and list calls, this goes through defaultExecute, with
        // EnvelopeCustomsInfo as the model for the reply.
        BaseBusiness.defaultExecute(context, "api/mailbox/check_declare_custom", request, EnvelopeCustomsInfo::class.java, callBack)
    }

    /**
     * Call api put trash on env
     */
    fun trash(
        activity: BaseActivity<*>,
        request: EnvelopeRequest,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        // Only the callback is named, so the response model class stays at its default.
        BaseBusiness.defaultExecute(activity, "api/mailbox/trash", request, callBack = callBack)
    }

    /**
     * download view scan file of envelope
     */
    fun viewScans(
        context: BaseActivity<*>,
        url: String,
        filePath: String,
        showProcess: Boolean = false,
        result: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        // The url is used as the endpoint path exactly as given, and the file is written to
        // filePath; showProcess stays false unless the caller asks for progress.
        BaseBusiness(context, url, callBack = result).download(filePath, showProcess)
    }

}
