/*
 * Tests the prepayment screen, opened with a PrePayment parcel, and what follows once the card
 * screen answers. For type 5, the card result starts a loop that polls the transaction status and
 * then confirms the pending order. settle moves the main looper clock forward in steps, so these
 * delayed calls run at once. checkIndex counts the status checks. The tests cover success, a
 * transaction that stays pending, one that fails, a lost payment token, and a result with no
 * transaction id.
 */
package com.calsatec.mobile.activities.payment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.calsatec.mobile.AppTest
import com.calsatec.mobile.R
import com.calsatec.mobile.models.PrePayment
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import java.time.Duration

class PrePaymentActivityTest : AppTest() {
    private fun start(payment: PrePayment): PrePaymentActivity {
        signIn()
        val intent = Intent().putExtra(PrePaymentActivity.EXTRA_PREPAYMENT_DETAIL, payment)
        return Robolectric.buildActivity(PrePaymentActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper, moving its clock on by [step] each time, until [done] holds. */
    private fun settle(step: Long = 1000, done: () -> Boolean = { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }) =
        until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step)); done() }

    /** A type-5 payment paid by card (the preselected method); the card screen answers RESULT_OK with [trans]. */
    private fun cardResult(trans: String?): PrePaymentActivity {
        val activity = start(PrePayment(5, total_balance = 30.0))
        // Waits on the adapter's item count, not on laid-out children, until both payment methods
        // are loaded.
        until { (activity.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0) == 2 }
        activity.findViewById<TextView>(R.id.makePaymenButton).performClick()
        val data = Intent().apply { trans?.let { putExtra(PrePaymentActivity.EXTRA_PREPAYMENT_TRANS, it) } }
        // Replays RESULT_OK against the card screen's launch intent, adding the transaction id
        // only when one is given.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, data)
        return activity
    }

    /**
     * Appends a parsed JSON object to the named list in the stub state, where the app's next
     * request will find it.
     */
    private fun add(list: String, json: String) = StubServer.state()[list].asJsonArray.add(JsonParser.parseString(json))

    @Test
    fun otherTypesShowSixRowsAndPayTheirSum() {
        val activity = start(PrePayment(1, 10.0, 5.0, 2.0, 3.0, total_balance = 99.0))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for the six rows rather than a dialog, moving the clock 100 ms at a time.
        settle(100) { list.childCount == 6 }
        // The required payment row: in euros and in the customer's USD (rate 1.1) with its ",".
        val row = list.getChildAt(4)
        // 10 + 5 + 2 + 3 gives the required 20.00, and at rate 1.1 the USD column shows 22,00;
        // total_balance 99 plays no part for this type.
        assertEquals("€20,00", row.findViewById<TextView>(R.id.textAmount).text.toString())
        assertEquals("$22,00", row.findViewById<TextView>(R.id.textOtherAmount).text.toString())

        activity.findViewById<TextView>(R.id.makePaymenButton).performClick()
        val card = shadowOf(activity).nextStartedActivity
        assertEquals(DepositCardPaymentActivity::class.java.name, card.component!!.className)
        // The card screen is asked for the same 20.00 sum.
        assertEquals(20.0, card.getDoubleExtra(DepositCardPaymentActivity.EXTRA_AMOUNT, 0.0), 0.0)
    }

    @Test
    fun productPaymentConfirmedAfterTheCardTransactionSucceeds() {
        add("orders", """{"order_id":1,"status":"pending","total":30.0}""")
        add("payments", """{"paymentTransactionId":"tx1","status":"success"}""")
        val activity = cardResult("tx1")
        // The status poll waits 30 s and the confirmation 1 s: the clock is moved on, not waited for.
        settle()
        assertEquals(activity.getString(R.string.msg_finish_setup_process), dialogText())
        // The seeded order starts as pending, so "confirmed" shows that the confirmation step ran
        // after the successful transaction.
        assertEquals("confirmed", StubServer.state()["orders"].asJsonArray[0].asJsonObject["status"].asString)
    }

    @Test
    fun pendingTransactionGivesUpAtTheThirdPoll() {
        add("payments", """{"paymentTransactionId":"tx1","status":"pending"}""")
        val activity = cardResult("tx1")
        settle()
        // A pending status is checked again, and the loop gives up with this message once the poll
        // limit is reached.
        assertEquals("Your payment was not successful. Please try to payment again", dialogText())
        assertEquals(3, activity.checkIndex) // two polls, both pending
        assertFalse(activity.isPaymentProcessing)
    }

    @Test
    fun failedTransactionStopsPolling() {
        add("payments", """{"paymentTransactionId":"tx1","status":"error"}""")
        val activity = cardResult("tx1")
        settle()
        assertEquals("Your payment was not successful. Please try to payment again", dialogText())
        // An error status ends the loop after the first check and clears the processing flag.
        assertEquals(1, activity.checkIndex) // no further poll
        assertFalse(activity.isPaymentProcessing)
    }

    @Test
    fun statusCheckWithoutPaymentTokenGivesUp() {
        val activity = cardResult("tx1")
        // Without the payment token every status check fails, and the loop runs out when
        // checkIndex reaches 3.
        activity.getSharedPreferences("PREF_USER", 0).edit().remove("PREF_ID_TOKEN_PAYMENT").commit()
        settle { activity.checkIndex == 3 }
        assertEquals("Your payment was not successful. Please try to payment again", dialogText())
    }

    @Test
    fun failedSubmitHandsOffAtOnce() {
        // No pending order: the confirmation, sent at once as no transaction came back, is refused.
        val activity = cardResult(null)
        settle { activity.isFinishing }
        // Even though the confirmation is refused, the screen hands off to the verification case
        // list and finishes.
        assertEquals("com.calsatec.module.activities.verification.ListVerificationCasesActivity",
            shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
