/*
 * Keeps the latest FCM device token in CMUserUtils whenever Firebase issues one, and offers a call
 * that posts a token to the api/register_device_token endpoint without a loading indicator. Saving
 * and sending are separate steps, so a token received before sign-in waits in preferences until
 * sendRegistrationToServer is called with it.
 */
package com.calsatec.mobile.gcm

import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.business.BaseBusiness
import com.calsatec.mobile.business.request.BaseRequest
import com.calsatec.mobile.utils.CMUserUtils
import com.google.firebase.messaging.FirebaseMessagingService

/**
 * Receives the FCM device token. The token is sent to the server after sign-in.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        CMUserUtils.setRegistrationId(token)
    }

    companion object {

        /**
         * A private body type whose only added field is device_token, so only this companion can
         * build it.
         */
        private class RegisterDeviceTokenRequest(val device_token: String) : BaseRequest()

        /**
         * Registers the device token for the signed-in user. A null token sends nothing.
         */
        fun sendRegistrationToServer(activity: BaseActivity<*>, token: String?) {
            if (token == null) return
            BaseBusiness(activity, "api/register_device_token", RegisterDeviceTokenRequest(token)) { _, _ -> }.apply {
                showLoading = false
            }.execute()
        }
    }
}
