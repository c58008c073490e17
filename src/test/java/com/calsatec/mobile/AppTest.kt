/*
 * Base class for Robolectric tests that call StubServer, which is started before and stopped after
 * every test. Tests call signIn before building a screen that needs a session. They use until to
 * pump the main looper while server replies arrive, and dialogText to read the message dialog on
 * screen.
 */
package com.calsatec.mobile

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.calsatec.mobile.models.SessionInfo
import com.calsatec.mobile.utils.CMUserUtils
import com.calsatec.mobile.utils.LanguageUtil
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubServer

/**
 * Base of the app's tests: the backend stand-in runs from its seed for each test; [signIn] gives the app the
 * session that the sign-in screen would have stored.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun startServer() = StubServer.start()

    /** LanguageUtil outlives the test's application: the next test starts with the string resources again. */
    @After
    fun stopServer() {
        StubServer.stop()
        LanguageUtil.setLanguage(emptyMap())
    }

    /** The screen the manifest's launcher intent resolves to, started as Android starts it. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        // Limiting the intent to the app's own package makes the resolve return this app's
        // launcher activity.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.resolveActivity(launch, 0)!!.activityInfo
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, launch).setup().get()
    }

    fun signIn(email: String = "test@example.com", password: String = "secret123") {
        val body = """{"email":"$email","password":"$password"}""".toRequestBody("application/json".toMediaTypeOrNull())
        val request = Request.Builder().url(ConfigApp.BASE_URL + "api/login").post(body).build()
        // The call runs synchronously on the test thread, and use closes the response once the
        // body is parsed.
        val json = OkHttpClient().newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
        CMUserUtils.setSessionInfo(Gson().fromJson(json["result"], SessionInfo::class.java), email)
    }

    /** Runs the main looper until [done] holds: the app's server calls finish on background threads. */
    fun until(done: () -> Boolean) {
        // Ten-second deadline; with 10 ms sleeps that is roughly a thousand polls.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Idling runs the tasks that background replies have posted to the main thread, so
            // done sees their effects.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** The text of the message dialog shown last, once one is showing (not the loading view). */
    fun dialogText(): String {
        var message: TextView? = null
        // Polls until the latest dialog is showing and holds a view with android.R.id.message. A
        // dialog without one keeps the wait going up to the timeout.
        until { message = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById(android.R.id.message); message != null }
        return message!!.text.toString()
    }
}
