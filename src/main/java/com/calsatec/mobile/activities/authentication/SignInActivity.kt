/*
 * Sign-in screen that accepts email and password and, in the Mail app type only, Google or
 * Facebook sign-in. Email/password login goes to Auth0 through loginWithAuth or to
 * AuthenticateBusiness.login, depending on CMUserUtils.getEnableAuth0. The social flows gather an
 * email and a token and hand them to socialSignIn. Successful paths end in callAPIGetLanguage,
 * except a social account flagged as needing registration, which goes to SelectProductActivity.
 * Activity results are routed by request code: the Google code goes to handleSignInResult, and any
 * other code goes to the Facebook callbackManager.
 */
package com.calsatec.mobile.activities.authentication

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationAPIClient
import com.calsatec.mobile.BuildConfig
import com.calsatec.mobile.ConfigApp
import com.calsatec.mobile.MyApplication
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.business.AuthenticateBusiness
import com.calsatec.mobile.business.InformationBusiness
import com.calsatec.mobile.business.request.SignInRequest
import com.calsatec.mobile.business.response.BaseResponse
import com.calsatec.mobile.constant.ClevverAppType
import com.calsatec.mobile.constant.SignInType
import com.calsatec.mobile.databinding.ActivitySigninBinding
import com.calsatec.mobile.extensions.isHidden
import com.calsatec.mobile.extensions.setRoundedButton
import com.calsatec.mobile.gcm.MyFirebaseMessagingService
import com.calsatec.mobile.utils.CMDialogUtil
import com.calsatec.mobile.utils.CMUserUtils
import com.calsatec.mobile.utils.DebugLog
import com.calsatec.mobile.utils.ValidateUtil
import com.calsatec.mobile.views.CMLoadingView
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import org.json.JSONObject

class SignInActivity : BaseActivity<ActivitySigninBinding>(ActivitySigninBinding::inflate) {

    /**
     * Counts failures whose response code is 1002 and is never reset while this activity lives.
     * Failures 1 to 4 do nothing. The 5th opens ForgotPasswordActivity, and so does every later
     * one.
     */
    private var invalidCount = 0
    /**
     * Set from the intent in initView. When true, onBackPressed swallows the back key, so the user
     * cannot leave this screen without signing in.
     */
    private var isSessionTimeOut: Boolean = false
    override var titleKey = R.string.sign_in

    // for facebook sign in
    private lateinit var callbackManager: CallbackManager

    /**
     * Created anew on each tap of the Google button. It must be set before handleSignInResult
     * runs, because that method copies it into MyApplication.
     */
    private lateinit var mGoogleApiClient: GoogleSignInClient

    /**
     * Sends the FCM registration id and then requests the language. The getLanguage callback
     * ignores both of its arguments and always calls gotoMailBox. The "login" event is recorded
     * outside that callback, with the stored sign-in type as its method.
     */
    private fun callAPIGetLanguage() {
        // send FCM device id to server
        MyFirebaseMessagingService.sendRegistrationToServer(
            this, CMUserUtils.getRegistrationId()
        )
        InformationBusiness.getLanguage(this, true) { _, _ ->
            gotoMailBox()
        }
        val bundle = Bundle()
        bundle.putString("method", CMUserUtils.getSignInType())
        recordRegisterActivity("login", bundle)
    }

    /**
     * Asks the Graph API for the signed-in Facebook user. If the user withheld the email
     * permission, the reply has no "email" key, and the raw JSON is shown in a dialog instead of
     * signing in. The Facebook token string is sent as the accessToken.
     */
    private fun getFacebookUserProfile(currentAccessToken: AccessToken) {
        val request = GraphRequest.newMeRequest(currentAccessToken) { jsonObject: JSONObject, response: GraphResponse ->
            if (jsonObject.has("email")) {
                val email: String = jsonObject.getString("email")
                val accessToken = currentAccessToken.token
                socialSignIn(SignInType.Facebook.value, email, accessToken)
            } else {
                CMDialogUtil.showInformationDialog(this, message = "Failed: $jsonObject")
            }
        }
        val parameters = Bundle()
        // "email" must be in this field list, or the has("email") check above can never pass.
        parameters.putString("fields", "id,name,email")
        request.parameters = parameters
        request.executeAsync()
    }

    /**
     * getResult throws ApiException when Google sign-in failed, and its message is then shown in a
     * dialog. On success, the Google ID token requested in onClick is sent, not an access token.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account: GoogleSignInAccount? = completedTask.getResult(ApiException::class.java)
            socialSignIn(SignInType.Google.value, account!!.email, account.idToken)
            // MyApplication keeps the first client stored and does not replace it on later
            // sign-ins.
            if (MyApplication.INSTANCE.mGoogleApiClient == null) {
                MyApplication.INSTANCE.mGoogleApiClient = mGoogleApiClient
            }
        } catch (e: ApiException) {
            e.printStackTrace()
            CMDialogUtil.showInformationDialog(this, message = e.localizedMessage)
        }
    }

    /**
     * Results other than RESULT_OK are ignored, so a cancelled Google picker or Facebook dialog
     * does nothing here. onActivityResult below routes results the same way.
     */
    override fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            } else {
                callbackManager.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private fun loginToClevver() {
        if (ValidateUtil.checkValidLogin(this, viewBinding.textInputNewEmail, viewBinding.passwordText)) {
            // isLoading blocks a second submit while one request is in flight. It is cleared at
            // the start of the callback, before the result is checked.
            if (!isLoading) {
                isLoading = true
                val request =
                    SignInRequest(viewBinding.textInputNewEmail.text.toString(), viewBinding.passwordText.text.toString())
                AuthenticateBusiness.login(this@SignInActivity, request) { isSuccessful: Boolean, response: BaseResponse? ->
                    isLoading = false
                    if (isSuccessful) {
                        callAPIGetLanguage()
                    } else {
                        // suggest resetting the password once the user has failed at least 5 times
                        if (response!!.code == 1002) {
                            // Only code 1002 counts toward the reset suggestion. Other failure
                            // codes leave the counter unchanged.
                            invalidCount++
                            if (invalidCount >= 5) {
                                startActivity(
                                    Intent(
                                        this, ForgotPasswordActivity::class.java
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    private fun socialSignIn(signInType: String, email: String?, accessToken: String?) {
        // A missing email becomes an empty string. The password is null because the social token
        // takes its place.
        val signInRequest = SignInRequest(email ?: "", null, signInType, accessToken)
        AuthenticateBusiness.socialSignIn(this@SignInActivity, signInRequest) { isSuccessful: Boolean, _: BaseResponse? ->
            if (isSuccessful) {
                var needRegister = false
                // needRegister is true only when customer info exists and is_register_customer is
                // exactly 1. Missing info or a null flag is treated as an existing customer, who
                // goes to callAPIGetLanguage.
                CMUserUtils.getCustomerInfo()?.let { it.is_register_customer?.let { needRegister = it == 1 } }
                if (needRegister) {
                    // send FCM device id to server
                    MyFirebaseMessagingService.sendRegistrationToServer(
                        this@SignInActivity, CMUserUtils.getRegistrationId()
                    )
                    val bundle = Bundle()
                    bundle.putString("method", CMUserUtils.getSignInType())
                    recordRegisterActivity("sign_up", bundle)
                    val intent = Intent(this, SelectProductActivity::class.java)
                    // These flags clear the whole task, and finish() removes this screen, so
                    // pressing back from SelectProductActivity cannot return to sign-in.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                    finish()
                } else {
                    callAPIGetLanguage()
                }
            }
        }
    }

    /**
     * Both login paths use the same validation. The Auth0 path has no isLoading guard;
     * loginWithAuth shows a CMLoadingView instead.
     */
    private fun startCheckLogin() {
        hideSoftKeyboard()
        if (ValidateUtil.checkValidLogin(this, viewBinding.textInputNewEmail, viewBinding.passwordText)) {
            if (CMUserUtils.getEnableAuth0()) {
                loginWithAuth(
                    { isSuccessful: Boolean, _: BaseResponse? ->
                        if (isSuccessful) {
                            // Posted to the UI thread because callAPIGetLanguage starts UI work
                            // and the Auth0 callback is not assumed to run on the main thread.
                            runOnUiThread { callAPIGetLanguage() }
                        }
                    },
                    this, viewBinding.textInputNewEmail.text.toString(),
                    viewBinding.passwordText.text.toString()
                )
            } else {
                loginToClevver()
            }
        }
    }

    override fun initView() {
        super.initView()
        // Focusing the password field clears it, so the user always retypes the whole password.
        viewBinding.passwordText.setOnFocusChangeListener { _: View?, isFocus: Boolean ->
            if (isFocus) {
                viewBinding.passwordText.text = null
            }
        }
        viewBinding.passwordText.setOnEditorActionListener { pView: TextView?, actionId: Int, keyEvent: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                startCheckLogin()
            }
            // Returning false leaves the IME action unconsumed, so its default handling still runs
            // after the login attempt.
            false
        }
        // If the intent has no extras, this defaults to false, and back navigation stays enabled.
        isSessionTimeOut = intent.extras?.getBoolean(SESSION_TIMEOUT,false) ?: false
        getBackButton()!!.isHidden = true
        // callbackManager is created only in this branch. Non-Mail builds hide the social buttons
        // and the account-creation controls instead.
        if (BuildConfig.CLEVVER_TYPE == ClevverAppType.Mail.value) {
            callbackManager = CallbackManager.Factory.create()
            viewBinding.buttonFacebook.setPermissions("email", "public_profile")
            viewBinding.buttonFacebook.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    val accessToken = result.accessToken
                    getFacebookUserProfile(accessToken!!)
                }

                override fun onCancel() {
                    DebugLog.d("Facebook cancel")
                }

                override fun onError(error: FacebookException?) {
                    CMDialogUtil.showInformationDialog(this@SignInActivity, message = error?.localizedMessage)
                    error?.printStackTrace()
                }
            })

            viewBinding.googleSignin.setRoundedButton(
                resources.getDimension(R.dimen.default_button_rounded), R.color.google_color)
            // The visible facebookButton is only styled. Its click is forwarded to buttonFacebook,
            // which carries the registered callback and permissions.
            viewBinding.facebookButton.setRoundedButton(
                resources.getDimension(R.dimen.default_button_rounded), R.color.facebook_color)
        } else {
            viewBinding.socialLayout.isHidden = true
            viewBinding.titleCreateAccountText.isHidden = true
            viewBinding.createButton.isHidden = true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            } else {
                callbackManager.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onBackPressed() {
        if (!isSessionTimeOut) super.onBackPressed()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.loginButton -> startCheckLogin()
            R.id.createButton -> startActivity(Intent(this, CreateAccountActivity::class.java))
            R.id.forgotButton -> startActivity(Intent(this, ForgotPasswordActivity::class.java), 1)
            R.id.googleSignin -> {
                // Requesting an ID token for the app's google_client_id is what makes
                // account.idToken available in handleSignInResult. requestEmail supplies
                // account.email.
                val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.google_client_id)).requestEmail().build()
                mGoogleApiClient = GoogleSignIn.getClient(this, gso)
                val signInIntent = mGoogleApiClient.signInIntent
                startActivity(signInIntent, REQUEST_GOOGLE_SIGN_IN)
            }
            R.id.facebookButton -> viewBinding.buttonFacebook.performClick()
            else -> {}
        }
    }

    companion object {
        /**
         * Both result handlers compare against this code. Any other code is passed to the Facebook
         * callbackManager.
         */
        const val REQUEST_GOOGLE_SIGN_IN = 11
        const val SESSION_TIMEOUT = "SESSION_TIMEOUT"

        fun loginWithAuth(
            callBack: (Boolean, BaseResponse?) -> Unit,
            activity: Activity,
            email: String,
            password: String,
        ) {
            val loading = CMLoadingView(activity)
            loading.show()

            val auth0 = Auth0(activity)
            val authentication = AuthenticationAPIClient(auth0)
            authentication.login(
                email, password,
                ConfigApp.getConnectionDBAuth0()
            )
                .setScope(ConfigApp.getAuth0Scope())
                .setAudience(String.format("https://%s/userinfo", activity.getString(R.string.com_auth0_domain)))
                .start(LoginWithAuthCallback(loading, email, callBack, activity))
        }
    }
}
