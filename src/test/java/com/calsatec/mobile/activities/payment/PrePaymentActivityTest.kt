package com.calsatec.mobile.activities.payment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.calsatec.mobile.JobTest
import com.calsatec.mobile.R
import com.calsatec.mobile.models.PrePayment
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import java.time.Duration

class PrePaymentActivityTest : JobTest() {
    private fun start(payment: PrePayment): PrePaymentActivity {
        signIn()
        val intent = Intent().putExtra(PrePaymentActivity.EXTRA_PREPAYMENT_DETAIL, payment)
        return Robolectric.buildActivity(PrePaymentActivity::class.java, intent).setup().get()
    }

    @Test
    fun otherTypesShowSixRowsAndPayTheirSum() {
        val activity = start(PrePayment(1, 10.0, 5.0, 2.0, 3.0, total_balance = 99.0))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); list.childCount == 6 }
        // The required payment row: in euros and in the customer's USD (rate 1.1) with its ",".
        val row = list.getChildAt(4)
        assertEquals("€20,00", row.findViewById<TextView>(R.id.textAmount).text.toString())
        assertEquals("$22,00", row.findViewById<TextView>(R.id.textOtherAmount).text.toString())

        activity.findViewById<TextView>(R.id.makePaymenButton).performClick()
        val card = shadowOf(activity).nextStartedActivity
        assertEquals(DepositCardPaymentActivity::class.java.name, card.component!!.className)
        assertEquals(20.0, card.getDoubleExtra(DepositCardPaymentActivity.EXTRA_AMOUNT, 0.0), 0.0)
    }

    @Test
    fun productPaymentConfirmedAfterTheCardTransactionSucceeds() {
        val state = StubServer.state()
        state["orders"].asJsonArray.add(JsonParser.parseString("""{"order_id":1,"status":"pending","total":30.0}"""))
        state["payments"].asJsonArray.add(JsonParser.parseString("""{"paymentTransactionId":"tx1","status":"success"}"""))
        val activity = start(PrePayment(5, total_balance = 30.0))
        until { (activity.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0) == 2 }

        activity.findViewById<TextView>(R.id.makePaymenButton).performClick()
        val card = shadowOf(activity).nextStartedActivity
        shadowOf(activity).receiveResult(card, Activity.RESULT_OK,
            Intent().putExtra(PrePaymentActivity.EXTRA_PREPAYMENT_TRANS, "tx1"))
        // The status poll waits 30 s and the confirmation 1 s: the clock is moved on, not waited for.
        until {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true
        }
        assertEquals(activity.getString(R.string.msg_finish_setup_process), dialogText())
        assertEquals("confirmed", state["orders"].asJsonArray[0].asJsonObject["status"].asString)
    }
}
