/*
 * Drives the sign-in screen in a Robolectric activity backed by StubServer, whose state each test
 * edits before launching. The login extension fills both fields and clicks the button, so every
 * test goes through the same validation and request path as a user tap. The tests cover the
 * hand-off after a good login, local field checks, the switch to password recovery after repeated
 * refusals, and an expired session that sends the user back here from another screen.
 */
package com.calsatec.mobile.activities.authentication

import android.content.ComponentName
import android.view.View
import com.calsatec.mobile.AppTest
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.postbox.ListInterfacesActivity
import com.calsatec.mobile.utils.CMUserUtils
import com.calsatec.mobile.utils.LanguageUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubServer

class SignInTest : AppTest() {
    private fun SignInActivity.login(email: String, password: String) {
        viewBinding.textInputNewEmail.setText(email)
        viewBinding.passwordText.setText(password)
        viewBinding.loginButton.performClick()
    }

    @Test
    fun signInHandsOffToVerificationCases() {
        // Set before launch so the customer's language comes back as German, which the last
        // assertion checks through the sign_in string.
        StubServer.state().getAsJsonObject("customer").addProperty("language", "DE")
        // Stored before login; the test later finds it on the stub server as device_token.
        CMUserUtils.setRegistrationId("device-1")
        val activity = launch() as SignInActivity
        for (id in listOf(R.id.textInputNewEmail, R.id.passwordText, R.id.loginButton)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
        // Social sign-in and account creation stay hidden, while the three login views are shown.
        for (id in listOf(R.id.socialLayout, R.id.titleCreateAccountText, R.id.createButton)) {
            assertEquals(View.GONE, activity.findViewById<View>(id).visibility)
        }
        activity.login("test@example.com", "secret123")
        // The screen finishes only after it has started the next activity, which is read right
        // after.
        until { activity.isFinishing }
        assertEquals(ComponentName("io.clevver.todoapp", "com.calsatec.module.activities.verification.ListVerificationCasesActivity"),
            shadowOf(activity).nextStartedActivity.component)
        assertTrue(CMUserUtils.getSessionKey() in StubServer.sessionKeys())
        assertEquals("test@example.com", CMUserUtils.getEmail())
        assertEquals("email", CMUserUtils.getSignInType())
        assertEquals("C-1001", CMUserUtils.getCustomerInfo()!!.customer_code)
        assertEquals("device-1", StubServer.state()["device_token"].asString)
        assertEquals("Anmelden", LanguageUtil.getString(R.string.sign_in))
    }

    @Test
    fun invalidFieldsShowWhatIsWrongAndSendNothing() {
        val activity = launch() as SignInActivity
        // Each triple is an input pair and the dialog text it must produce; a blank email counts
        // as empty, and an address without a top-level part counts as invalid.
        for ((email, password, message) in listOf(Triple(" ", "secret123", "Please enter your email."),
            Triple("test@example", "secret123", "Please enter a valid email."),
            Triple("test@example.com", "", "Please enter your password."))) {
            activity.login(email, password)
            assertEquals(message, dialogText())
        }
        // No loading view: no request was started.
        assertEquals(3, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun fifthRefusedPasswordOpensForgotPassword() {
        val activity = launch() as SignInActivity
        // Nothing is started before any of the five tries, so only the fifth refusal opens
        // password recovery; waiting on isLoading keeps one request in flight at a time.
        repeat(5) {
            assertNull(shadowOf(activity).nextStartedActivity)
            activity.login("test@example.com", "wrong")
            until { !activity.isLoading }
        }
        assertEquals("Invalid email or password", dialogText())
        assertEquals(ForgotPasswordActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun expiredSessionReopensSignInWhereBackIsIgnored() {
        signIn()
        // Invalidates every session the stub issued, so the protected screen's next call is
        // refused.
        StubServer.expireSessions()
        val screen = Robolectric.buildActivity(ListInterfacesActivity::class.java).setup().get()
        until { shadowOf(screen).peekNextStartedActivity() != null }
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(SignInActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra(SignInActivity.SESSION_TIMEOUT, false))
        val signIn = Robolectric.buildActivity(SignInActivity::class.java, intent).setup().get()
        signIn.onBackPressed()
        // With the timeout flag set, back press leaves the sign-in screen open.
        assertFalse(signIn.isFinishing)
    }
}
