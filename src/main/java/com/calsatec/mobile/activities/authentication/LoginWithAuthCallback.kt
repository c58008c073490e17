/*
 * On success, the callback stores a session built from the access token and ID token with the
 * email sign-in type, then reports success with status 0. On failure, it shows the error's
 * description in a dialog and also passes it back as the response message.
 */
package com.calsatec.mobile.activities.authentication

import android.app.Activity
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.Callback
import com.auth0.android.result.Credentials
import com.calsatec.mobile.business.response.BaseResponse
import com.calsatec.mobile.constant.SignInType
import com.calsatec.mobile.models.SessionInfo
import com.calsatec.mobile.utils.CMDialogUtil
import com.calsatec.mobile.utils.CMUserUtils
import com.calsatec.mobile.views.CMLoadingView

/**
 * Ends an Auth0 email login: keeps the session from the credentials, or shows the error.
 * The loading view is dismissed in both cases.
 */
class LoginWithAuthCallback(
    private val loading: CMLoadingView,
    private val email: String,
    private val callBack: (Boolean, BaseResponse?) -> Unit,
    private val activity: Activity
) : Callback<Credentials, AuthenticationException> {

    override fun onSuccess(result: Credentials) {
        loading.dismiss()
        // The session is stored before callBack runs, so the caller can read it as soon as it
        // learns of the success.
        CMUserUtils.setSessionInfo(
            SessionInfo(
                session_key = result.accessToken,
                id_token_payment = result.idToken,
                sign_in_type = SignInType.Email.value
            ),
            email
        )
        callBack(true, BaseResponse(status = 0))
    }

    override fun onFailure(error: AuthenticationException) {
        loading.dismiss()
        // The dialog is shown first, and callBack still runs afterwards with the same description.
        CMDialogUtil.showInformationDialog(activity, message = error.getDescription())
        callBack(false, BaseResponse(message = error.getDescription()))
    }
}
