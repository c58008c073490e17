/*
 * Both sign-in paths go through signIn, which POSTs the request and, on success, fills in the
 * sign-in type and stores the session with the request's email. The caller's callback runs on
 * either outcome, after that storage.
 */
package com.calsatec.mobile.business

import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.business.request.SignInRequest
import com.calsatec.mobile.business.response.BaseResponse
import com.calsatec.mobile.constant.SignInType
import com.calsatec.mobile.models.SessionInfo
import com.calsatec.mobile.utils.CMUserUtils

/**
 * Sign-in calls. On success the session is kept in CMUserUtils before callBack runs.
 */
object AuthenticateBusiness {

    /**
     * Signs in with email and password.
     */
    fun login(
        activity: BaseActivity<*>,
        request: SignInRequest,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        signIn(activity, "api/login", request, SignInType.Email.value, callBack)
    }

    /**
     * Signs in with a Facebook or Google token.
     */
    fun socialSignIn(
        activity: BaseActivity<*>,
        request: SignInRequest,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        // The social provider's type comes from the request itself.
        signIn(activity, "api/social_sign_in", request, request.type, callBack)
    }

    private fun signIn(
        activity: BaseActivity<*>,
        url: String,
        request: SignInRequest,
        signInType: String?,
        callBack: (isSuccess: Boolean, response: BaseResponse?) -> Unit
    ) {
        // A new sign-in replaces the old session, so no old session key is sent with it.
        CMUserUtils.clear()
        BaseBusiness.defaultExecute(activity, url, request, SessionInfo::class.java) { isSuccess, response ->
            if (isSuccess) {
                val info = response!!.result as SessionInfo
                // The server's sign_in_type wins and only a missing one takes the caller's, so an
                // email login answered without a type is stored with SignInType.Email.value.
                if (info.sign_in_type == null) {
                    info.sign_in_type = signInType
                }
                CMUserUtils.setSessionInfo(info, request.email)
            }
            // Runs on failure too, with the response BaseBusiness built.
            callBack(isSuccess, response)
        }
    }
}
