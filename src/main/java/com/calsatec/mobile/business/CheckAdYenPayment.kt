/*
 * Fetches the state of one payment by transaction id with an authenticated GET and maps the
 * returned status to a callback result. A loading view is shown before the request, and the body
 * text is read in the background. confirmResult then dismisses the view and invokes the callback
 * once on the main thread. The status is folded to lower case, so "SUCCESS" and "success" both
 * report true.
 */
package com.calsatec.mobile.business

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import com.calsatec.mobile.ConfigApp
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.business.response.BaseResponse
import com.calsatec.mobile.utils.CMCommonUtils
import com.calsatec.mobile.utils.CMDialogUtil
import com.calsatec.mobile.utils.CMUserUtils
import com.calsatec.mobile.utils.DebugLog
import com.calsatec.mobile.utils.LanguageUtil
import com.calsatec.mobile.views.CMLoadingView
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import okhttp3.Request

@SuppressLint("StaticFieldLeak")
class CheckAdYenPayment(private val activity: BaseActivity<*>, private val callback: (isSuccess: Boolean, response: BaseResponse?) -> Unit) : AsyncTask<String, Void, String?>() {

    private var url: String? = null
    private val client = OkHttpClient()
    private val loadingDialogWrapper = CMLoadingView(activity)

    private fun confirmResult(result: String?) {
        if (loadingDialogWrapper.isShowing) {
            loadingDialogWrapper.dismiss()
        }
        val jsonObject = CMCommonUtils.getJsonObjectFromString(result)
        if (jsonObject != null) {
            // Check if data object isn't null
            val data = jsonObject["data"] as? JsonObject
            if (data != null) {
                // The response argument separates the failure kinds: "error" gives false with
                // null, while any status not listed gives false with an empty BaseResponse.
                when (data["status"].asString.lowercase()) {
                    "success" -> {
                        callback.invoke(true, null)
                    }
                    "error" -> {
                        callback.invoke(false, null)
                    }
                    else -> {
                        callback.invoke(false, BaseResponse())
                    }
                }
            } else {
                // A reply without a data object reaches the callback exactly like an "error"
                // status.
                callback.invoke(false, null)
            }
        } else {
            // Covers the null result left by a failed request as well as text that yields no JSON
            // object, attaching the generic error message.
            val response = BaseResponse()
            response.message = LanguageUtil.getString(R.string.unknown_error_msg)
            callback.invoke(false, response)
        }
    }

    override fun doInBackground(vararg body: String): String? {

        var result: String? = null
        return try {

            // The only argument is the transaction id, appended as the last path segment; calling
            // with no arguments throws into the catch below, which shows a dialog and returns
            // null.
            val paymentTransactionId = body.first()

            url = "${ConfigApp.BASE_URL}payment-service/payments/$paymentTransactionId"

            DebugLog.d("Payment URL $url")
            DebugLog.d("Payment Params $paymentTransactionId")

            val request: Request = Request.Builder()
                .url(url!!)
                .addHeader("id-token", CMUserUtils.getIdTokenPayment()!!)
                .get()
                .build()
            // use closes the response after its body is read into result.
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
            // Posting on the main looper explicitly makes confirmResult, and so the callback, run
            // on the UI thread 100 ms after the task completes.
            Handler(Looper.getMainLooper()).postDelayed({ confirmResult(s) }, 100)
        }

    }

    override fun onPreExecute() {
        loadingDialogWrapper.show()
    }

}
