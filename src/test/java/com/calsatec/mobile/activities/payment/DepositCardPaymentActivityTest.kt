/*
 * Tests the card deposit screen against StubServer, whose cards, currencies, balance and payments
 * are edited or read through state and balance; both getters read StubServer.state() again on
 * every use. start signs in, opens the screen with an optional amount and waits until a card is
 * preselected. primary chooses which seed card that is. settle advances the main looper clock
 * while waiting, because payment answers are handled after a delay. The tests cover a direct
 * charge, a 3-D Secure charge completed through the return URI, and refusals that must record no
 * payment.
 */
package com.calsatec.mobile.activities.payment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.calsatec.mobile.AppTest
import com.calsatec.mobile.R
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import java.time.Duration

class DepositCardPaymentActivityTest : AppTest() {
    private val state get() = StubServer.state()
    private val balance get() = state["balance"].asJsonObject

    /** Opens the screen (with [amount] as EXTRA_AMOUNT) and waits until it has picked a card. */
    private fun start(amount: Double? = null): ActivityController<DepositCardPaymentActivity> {
        signIn()
        // Without an amount the extra is left out entirely, rather than sent as zero.
        val intent = Intent().apply { amount?.let { putExtra(DepositCardPaymentActivity.EXTRA_AMOUNT, it) } }
        val controller = Robolectric.buildActivity(DepositCardPaymentActivity::class.java, intent).setup()
        // Once a card is chosen, the button text has the form name/masked number, so the slash
        // shows that loading is done.
        until { controller.get().findViewById<TextView>(R.id.buttonSelectCreditCard).text.contains("/") }
        return controller
    }

    /** [until], moving the clock on: the payment answer is handled 100 ms after it arrives. */
    private fun settle(done: () -> Boolean) = until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    private fun DepositCardPaymentActivity.addDeposit() = findViewById<TextView>(R.id.buttonAddDeposit).performClick()

    /** Makes the seed's card [index] the primary one, so the screen preselects it. */
    private fun primary(index: Int) =
        state["cards"].asJsonArray.forEachIndexed { i, c -> c.asJsonObject.addProperty("primary_card", if (i == index) 1 else 0) }

    @Test
    fun plainChargeSettlesTheBalance() {
        primary(1) // the Mastercard, without 3-D Secure
        val activity = start(10.0).get()
        assertEquals("Mastercard/**** 5454", activity.findViewById<TextView>(R.id.buttonSelectCreditCard).text.toString())
        // 10.00 shown in the customer's USD at rate 1.1 gives $11,00, with a comma as the decimal
        // separator.
        assertEquals("$11,00", activity.findViewById<TextView>(R.id.textOtherInvoice).text.toString())

        activity.addDeposit()
        settle { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The seed open balance of 12.40, less the 10.00 charge, leaves 2.40.
        assertEquals(2.4, balance["open_balance"].asDouble, 0.001)
    }

    @Test
    fun threeDSecurePaymentIsConfirmedFromTheReturnUri() {
        val controller = start(25.0)
        val activity = controller.get()
        activity.addDeposit()
        settle { shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        // The 3-D Secure step is still pending here, so the balance is still the seed 12.40.
        assertEquals(12.4, balance["open_balance"].asDouble, 0.001)

        // The issuer page authenticates and sends the app back to its return URL.
        val page = shadowOf(activity).nextStartedActivity.data.toString()
        // Redirects are not followed, so the Location header holding the app's return URI can be
        // read directly.
        val back = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(page).build()).execute().use { it.header("Location")!! }
        assertTrue(back.startsWith("adyencheckout://"))
        // newIntent delivers the return URI to the running activity as a new intent, the way a
        // hand-back from the browser arrives.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(back)))

        settle { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val trans = shadowOf(activity).resultIntent.getStringExtra(PrePaymentActivity.EXTRA_PREPAYMENT_TRANS)
        assertEquals(StubServer.lastPayment()!!["paymentTransactionId"].asString, trans)
        assertEquals("success", StubServer.lastPayment()!!["status"].asString)
        // The 25.00 payment covers both parts of the balance, 12.40 and 7.60, so their sum reaches
        // zero.
        assertEquals(0.0, balance["open_balance"].asDouble + balance["open_balance_this_month"].asDouble, 0.001)
    }

    @Test
    fun emptyAmountAsksForOne() {
        val activity = start().get()
        activity.addDeposit()
        assertEquals(activity.getString(R.string.msg_enter_amount), dialogText())
        assertEquals(0, state["payments"].asJsonArray.size())
    }

    @Test
    fun wrongThreeDSecureAnswerShowsTheServerMessage() {
        val controller = start(25.0)
        controller.get().addDeposit()
        settle { shadowOf(controller.get()).peekNextStartedActivity() != null }
        // Altering the PaRes parameter makes the stub server refuse authentication, so its message
        // is shown and the screen stays open.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(StubServer.returnUri().replace("PaRes=", "PaRes=x"))))
        settle { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        assertEquals("3-D Secure authentication failed", dialogText())
        assertFalse(controller.get().isFinishing)
    }

    @Test
    fun euroCustomerWithoutOtherCurrencyKeepsEuro() {
        state["customer"].asJsonObject.addProperty("_currency", "EUR")
        // Index 2 is removed before index 1, so the second removal still hits the original second
        // currency and only the first remains.
        state["currencies"].asJsonArray.apply { remove(2); remove(1) }
        val activity = start(10.0).get()
        assertEquals("EUR", activity.findViewById<TextView>(R.id.buttonSelectCcy).text.toString())
        assertEquals("€10,00", activity.findViewById<TextView>(R.id.textOtherInvoice).text.toString())
    }

    @Test
    fun missingPaymentTokenShowsAnError() {
        val activity = start(10.0).get()
        // Removing the stored payment token makes the charge fail before any payment reaches the
        // stub server.
        activity.getSharedPreferences("PREF_USER", 0).edit().remove("PREF_ID_TOKEN_PAYMENT").commit()
        activity.addDeposit()
        settle { !activity.isPaymentProcessing }
        assertEquals(activity.getString(R.string.unknown_error_msg), dialogText())
        assertEquals(0, state["payments"].asJsonArray.size())
    }

    @Test
    fun payoneCardIsRefusedWithNothingSent() {
        primary(2)
        val activity = start(10.0).get()
        activity.addDeposit()
        // This card is refused on the device itself: the dialog appears at once, with no request
        // sent and no processing state.
        assertEquals("This Credit card is not allowed. Please re-add your credit card again.", dialogText())
        assertEquals(0, state["payments"].asJsonArray.size())
        assertFalse(activity.isPaymentProcessing)
    }
}
