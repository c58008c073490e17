/*
 * Posts a JSON payment request to the backend on a background thread and turns the reply into a
 * BaseResponse for the caller. onPreExecute shows a loading view. doInBackground builds the
 * address from the last argument and the body from the first. onPostExecute hands the raw text to
 * confirmResult, which dismisses the view, reads the meta and data objects and invokes the
 * callback once. The url field is written in the background step and read afterwards to choose
 * between parsing at once and parsing after a short delay.
 */
package com.calsatec.mobile.business

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Handler
import com.adyen.checkout.base.model.payments.response.Action
import com.calsatec.mobile.ConfigApp
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.business.response.BaseResponse
import com.calsatec.mobile.models.AdYenResponse
import com.calsatec.mobile.utils.CMCommonUtils
import com.calsatec.mobile.utils.CMDialogUtil
import com.calsatec.mobile.utils.CMUserUtils
import com.calsatec.mobile.utils.DebugLog
import com.calsatec.mobile.utils.LanguageUtil
import com.calsatec.mobile.views.CMLoadingView
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
class AdYenPaymentTask(private val activity: BaseActivity<*>, private val callback: (isSuccess: Boolean, response: BaseResponse?) -> Unit) : AsyncTask<String, Void, String?>() {

    private var url: String? = null

    private val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
    private val client = OkHttpClient()
    private val loadingDialogWrapper = CMLoadingView(activity)

    /**
     * Success is decided only by status being 0. For example, a meta code of "0" gives status 0
     * and true, while a code of "abc" fails toIntOrNull, falls back to 1 and reports failure.
     */
    private fun confirmResult(result: String?) {   
        if (loadingDialogWrapper.isShowing) {
            loadingDialogWrapper.dismiss()
        }
        val jsonObject = CMCommonUtils.getJsonObjectFromString(result)
        if (jsonObject != null) {
            val response = BaseResponse()

            // Check if meta object exists
            if (jsonObject.has("meta")) {
                val meta = jsonObject["meta"].asJsonObject
                val gson = Gson()
                val metaResponse = gson.fromJson(meta, AdYenResponse::class.java)

                response.message = metaResponse.messages?.firstOrNull() ?: LanguageUtil.getString(R.string.unknown_error_msg)
                response.status = metaResponse.code?.toIntOrNull() ?: 1
            }

            // Check if data object isn't null
            val data = jsonObject["data"] as? JsonObject
            if (data != null && data.has("action")) {
                // Deserialize object action
                val actionJson  = JSONObject(data["action"].toString())
                val action: Action = Action.SERIALIZER.deserialize(actionJson)

                response.redirect = 1
                response.result = action

            }

            // Check if data object has a payment transaction id
            if (data != null && data.has("paymentTransactionId")) {
                // The caller polls with this transaction id.
                response.paymentTransactionId = data["paymentTransactionId"]?.asString
            }

            // call the callback of the response
            callback.invoke(response.status == 0, response)

        } else {
            // Reached when no JSON object is obtained, e.g. from the null left by a failed
            // request, so the callback still fires once, as a failure with a generic message.
            val response = BaseResponse()
            response.message = LanguageUtil.getString(R.string.unknown_error_msg)
            callback.invoke(false, response)
        }
    }

    override fun doInBackground(vararg body: String): String? {

        var result: String? = null
        return try {

            // With one argument, first and last are the same string. With none, both throw, which
            // the catch turns into an error dialog and a null result.
            url = ConfigApp.BASE_URL + body.last()
            val params = body.first()
            DebugLog.d("Payment URL $url")
            DebugLog.d("Payment Params $params")
            val requestBody = params.toRequestBody(mediaType)
            val request: Request = Request.Builder()
                .url(url!!)
                .addHeader("id-token", CMUserUtils.getIdTokenPayment()!!)
                .post(requestBody)
                .build()
            // use closes the response once the body text has been read.
            client.newCall(request).execute().use { response ->
                result = response.body?.string()
            }
            result
        } catch (e: Exception) {
            showError(e)
            result
        }
    }

    private fun showError(e: Exception) {
        e.printStackTrace()
        CMDialogUtil.showInformationDialog(activity, message = e.localizedMessage ?: LanguageUtil.getString(R.string.unknown_error_msg))
    }

    override fun onPostExecute(s: String?) {
        super.onPostExecute(s)

        DebugLog.d("Result: $s")
        if (url == "payment-service/payments") {
            confirmResult(s)
        } else {
            // A Handler made here binds to the calling thread's looper, which for onPostExecute is
            // the main thread, so confirmResult runs there 100 ms later.
            Handler().postDelayed({ confirmResult(s) }, 100)
        }

    }

    override fun onPreExecute() {
        loadingDialogWrapper.show()
    }

}
