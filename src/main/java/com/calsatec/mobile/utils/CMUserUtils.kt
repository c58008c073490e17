/*
 * Stores the signed-in user's session in one private SharedPreferences file: plain strings for
 * keys and ids, Gson JSON for the Customer, AccountStatus and EnterpriseColor objects.
 * setSessionInfo writes a whole sign-in at once, setCustomerInfo replaces only the customer, and
 * clear wipes everything except the FCM token that MyFirebaseMessagingService saved. Getters read
 * the file anew on each call, and writes use apply, so they reach disk asynchronously but are seen
 * by the next getter at once.
 */
package com.calsatec.mobile.utils

import android.content.Context
import android.content.SharedPreferences
import com.calsatec.mobile.MyApplication
import com.calsatec.mobile.models.AccountStatus
import com.calsatec.mobile.models.Customer
import com.calsatec.mobile.models.EnterpriseColor
import com.calsatec.mobile.models.SessionInfo
import com.google.gson.Gson

/**
 * The signed-in user, kept in the app's SharedPreferences. Objects are stored as Gson JSON.
 */
object CMUserUtils {

    private const val PREFS_NAME = "PREF_USER"
    private const val PREF_SESSION_KEY = "PREF_SESSION_KEY"
    private const val PREF_ID_TOKEN_PAYMENT = "PREF_ID_TOKEN_PAYMENT"
    private const val PREF_EMAIL = "PREF_EMAIL"
    private const val PREF_SIGN_IN_TYPE = "PREF_SIGN_IN_TYPE"
    private const val PREF_ENABLE_AUTH0 = "PREF_ENABLE_AUTH0"
    private const val PREF_CUSTOMER = "PREF_CUSTOMER"
    private const val PREF_ACCOUNT_STATUS = "PREF_ACCOUNT_STATUS"
    private const val PREF_ENTERPRISE_COLOR = "PREF_ENTERPRISE_COLOR"
    private const val PREF_REGISTRATION_ID = "PREF_REGISTRATION_ID"

    private val gson = Gson()

    /**
     * Fetched on each use from the application context; Android caches the instance per file name,
     * so the lookup is cheap.
     */
    private val prefs: SharedPreferences
        get() = MyApplication.INSTANCE.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun <T> getObject(key: String, type: Class<T>): T? {
        // A missing key gives null without calling Gson; a null written by a setter also reads
        // back as missing, because putString with null removes the key.
        return prefs.getString(key, null)?.let { gson.fromJson(it, type) }
    }

    fun getSessionKey(): String? = prefs.getString(PREF_SESSION_KEY, null)

    /**
     * The id-token header of the payment service.
     */
    fun getIdTokenPayment(): String? = prefs.getString(PREF_ID_TOKEN_PAYMENT, null)

    fun getEmail(): String? = prefs.getString(PREF_EMAIL, null)

    /**
     * One of the SignInType values.
     */
    fun getSignInType(): String? = prefs.getString(PREF_SIGN_IN_TYPE, null)

    /**
     * True when sign-in goes through Auth0.
     */
    fun getEnableAuth0(): Boolean = prefs.getBoolean(PREF_ENABLE_AUTH0, false)

    fun getCustomerInfo(): Customer? = getObject(PREF_CUSTOMER, Customer::class.java)

    fun getAccountStatus(): AccountStatus? = getObject(PREF_ACCOUNT_STATUS, AccountStatus::class.java)

    /**
     * Null when the user has no enterprise colours.
     */
    fun getEnterpriseColor(): EnterpriseColor? = getObject(PREF_ENTERPRISE_COLOR, EnterpriseColor::class.java)

    /**
     * The FCM device token.
     */
    fun getRegistrationId(): String? = prefs.getString(PREF_REGISTRATION_ID, null)

    /**
     * Stores the session of a sign-in.
     */
    fun setSessionInfo(info: SessionInfo, email: String?) {
        // One editor applies all fields together, so a reader never sees parts of two sessions;
        // null parts such as a missing enterprise_color remove their keys.
        prefs.edit()
            .putString(PREF_SESSION_KEY, info.session_key)
            .putString(PREF_ID_TOKEN_PAYMENT, info.id_token_payment)
            .putString(PREF_EMAIL, email)
            .putString(PREF_SIGN_IN_TYPE, info.sign_in_type)
            .putString(PREF_CUSTOMER, info.customer?.let { gson.toJson(it) })
            .putString(PREF_ACCOUNT_STATUS, info.account_status?.let { gson.toJson(it) })
            .putString(PREF_ENTERPRISE_COLOR, info.enterprise_color?.let { gson.toJson(it) })
            .apply()
    }

    fun setCustomerInfo(customer: Customer?) {
        prefs.edit().putString(PREF_CUSTOMER, customer?.let { gson.toJson(it) }).apply()
    }

    fun setRegistrationId(token: String?) {
        prefs.edit().putString(PREF_REGISTRATION_ID, token).apply()
    }

    /**
     * Forgets the user on logout. The device token stays.
     */
    fun clear() {
        // The token is read first because clear() drops every key; the editor always applies clear
        // before the puts, so the token is written back.
        val registrationId = getRegistrationId()
        prefs.edit().clear().putString(PREF_REGISTRATION_ID, registrationId).apply()
    }
}
