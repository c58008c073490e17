/*
 * Wraps one HTTP call in an AsyncTask. onPreExecute shows the loading view, doInBackground builds
 * and runs the OkHttp request and returns the raw body or the saved file path, and onPostExecute
 * parses the envelope and calls back on the main thread. methodGet and showLoading must be set
 * before execution starts, and errors caught in the background wait in errorMessage for fail.
 */
package com.calsatec.mobile.business

import android.annotation.SuppressLint
import android.content.Intent
import android.os.AsyncTask
import com.calsatec.mobile.ConfigApp
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.activities.authentication.SignInActivity
import com.calsatec.mobile.business.request.BaseRequest
import com.calsatec.mobile.business.response.BaseResponse
import com.calsatec.mobile.utils.CMCommonUtils
import com.calsatec.mobile.utils.CMDialogUtil
import com.calsatec.mobile.utils.CMUserUtils
import com.calsatec.mobile.utils.DebugLog
import com.calsatec.mobile.utils.LanguageUtil
import com.calsatec.mobile.views.CMLoadingView
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.lang.reflect.Type

/**
 * Runs one call of the main API: BASE_URL + url, the request as query parameters (methodGet) or
 * as a JSON body, the session key in the Session-Key header. The answer is the envelope
 * {status, code, message, result}; status 0 is success, and result is converted to responseClass
 * (raw JsonElement without one). A failure shows the server's message; code 401 reopens sign-in.
 */
@SuppressLint("StaticFieldLeak")
class BaseBusiness(
    private val activity: BaseActivity<*>,
    private val url: String,
    private val request: BaseRequest = BaseRequest(),
    private val responseClass: Type? = null,
    private val callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
) : AsyncTask<String, Void, String?>() {

    companion object {
        private const val SESSION_EXPIRED_CODE = 401

        /**
         * Runs the call as a POST.
         */
        fun defaultExecute(
            activity: BaseActivity<*>,
            url: String,
            request: BaseRequest = BaseRequest(),
            responseClass: Type? = null,
            callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
        ) {
            // An AsyncTask runs only once, so each call builds a fresh instance.
            BaseBusiness(activity, url, request, responseClass, callBack).execute()
        }

        /**
         * Runs the call as a GET.
         */
        fun getExecute(
            activity: BaseActivity<*>,
            url: String,
            request: BaseRequest = BaseRequest(),
            responseClass: Type? = null,
            callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
        ) {
            // methodGet is set in apply before execute, because doInBackground reads it
            // afterwards.
            BaseBusiness(activity, url, request, responseClass, callBack).apply { methodGet = true }.execute()
        }
    }

    var methodGet = false

    /**
     * False runs the call without the loading view.
     */
    var showLoading = true

    private val gson = Gson()
    private val client = OkHttpClient()
    private val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
    private var loadingView: CMLoadingView? = null
    private var filePath: String? = null
    private var errorMessage: String? = null

    /**
     * Saves the file at url (absolute, or relative to BASE_URL) to filePath. The callback gets
     * the file path as result.
     */
    fun download(filePath: String, showProcess: Boolean) {
        this.filePath = filePath
        // Set before execute because onPreExecute reads showLoading right away.
        showLoading = showProcess
        execute()
    }

    override fun onPreExecute() {
        if (showLoading) {
            loadingView = CMLoadingView(activity).apply { show() }
        }
    }

    override fun doInBackground(vararg params: String): String? {
        return try {
            val fullUrl = if (url.startsWith("http")) url else ConfigApp.BASE_URL + url
            val builder = Request.Builder()
            // The header is added only while a session key exists; right after CMUserUtils.clear
            // none is sent.
            CMUserUtils.getSessionKey()?.let { builder.addHeader("Session-Key", it) }
            // A download is always a plain GET, whatever methodGet says, and sends no request
            // fields.
            if (filePath != null) {
                builder.url(fullUrl).get()
            } else if (methodGet) {
                val httpUrl = fullUrl.toHttpUrl().newBuilder()
                // Each request property becomes a query parameter. A primitive gives its text,
                // e.g. 5 becomes "5", while an object or array gives its JSON text, and JSON nulls
                // are skipped.
                gson.toJsonTree(request).asJsonObject.entrySet().forEach { (key, value) ->
                    if (!value.isJsonNull) {
                        httpUrl.addQueryParameter(key, if (value.isJsonPrimitive) value.asString else value.toString())
                    }
                }
                builder.url(httpUrl.build()).get()
            } else {
                // POST sends the whole request as JSON; a request without fields becomes {}.
                builder.url(fullUrl).post(gson.toJson(request).toRequestBody(mediaType))
            }
            DebugLog.d("API $fullUrl")
            // use closes the response on every path, including the early return of a failed
            // download.
            client.newCall(builder.build()).execute().use { response ->
                if (filePath != null) {
                    if (!response.isSuccessful) {
                        errorMessage = "${response.code} ${response.message}"
                        return null
                    }
                    // The body is streamed straight into the file, overwriting whatever was there.
                    File(filePath!!).outputStream().use { response.body!!.byteStream().copyTo(it) }
                    filePath
                } else {
                    // Other calls keep the body even when the HTTP status is an error, so the
                    // envelope still decides the outcome.
                    response.body?.string()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            errorMessage = e.localizedMessage
            null
        }
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        DebugLog.d("Result: $result")
        // The loading view closes before any callback or dialog.
        loadingView?.dismiss()

        if (filePath != null) {
            if (result != null) {
                val response = BaseResponse()
                response.status = 0
                response.result = result
                callBack(true, response)
            } else {
                fail(BaseResponse())
            }
            return
        }

        val json = CMCommonUtils.getJsonObjectFromString(result)
        // A null json fails with errorMessage or the generic text.
        if (json == null) {
            fail(BaseResponse())
            return
        }
        val response = BaseResponse()
        // A missing status counts as 1, so an envelope without one is a failure; a missing code
        // counts as 0.
        response.status = json.value("status")?.asInt ?: 1
        response.code = json.value("code")?.asInt ?: 0
        response.message = json.value("message")?.asString
        response.result = json.value("result")?.let {
            // Without responseClass the raw JsonElement is kept. With one, e.g. a TypeToken of
            // List<CMLocation>, Gson builds typed objects.
            if (responseClass != null) gson.fromJson<Any>(it, responseClass) else it
        }

        if (response.status == 0) {
            callBack(true, response)
        } else if (response.code == SESSION_EXPIRED_CODE) {
            val intent = Intent(activity, SignInActivity::class.java)
            intent.putExtra(SignInActivity.SESSION_TIMEOUT, true)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
            callBack(false, response)
        } else {
            fail(response)
        }
    }

    /**
     * Shows the error and reports the failure. The response always carries a message.
     */
    private fun fail(response: BaseResponse) {
        if (response.message.isNullOrEmpty()) {
            // The order of preference is the server's message, then the exception or HTTP text,
            // then the generic error.
            response.message = errorMessage ?: LanguageUtil.getString(R.string.unknown_error_msg)
        }
        CMDialogUtil.showInformationDialog(activity, message = response.message)
        callBack(false, response)
    }

    /**
     * Treats an explicit JSON null like a missing field, so "result": null leaves result null.
     */
    private fun JsonObject.value(name: String): JsonElement? = this.get(name)?.takeUnless { it.isJsonNull }
}
