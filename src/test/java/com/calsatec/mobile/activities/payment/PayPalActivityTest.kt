/*
 * Tests the PayPal payment screen in its two modes, chosen by EXTRA_PAYPAL_PAYMENT_TYPE: type 1
 * uses the balance button and type 2 a deposit of EXTRA_PAYPAL_AMOUNT. start waits until the
 * content is shown, paymentIntent takes the PaymentActivity launch that hands the payment to the
 * PayPal SDK, and ok confirms the latest alert. The confirmation test rebuilds the SDK's result
 * from parcels and replays it. It then checks the transaction the app records on StubServer and
 * the result the screen returns.
 */
package com.calsatec.mobile.activities.payment

import android.app.Activity
import android.content.Intent
import android.content.DialogInterface
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.calsatec.mobile.ConfigApp
import com.calsatec.mobile.AppTest
import com.calsatec.mobile.R
import com.calsatec.mobile.utils.LanguageUtil
import com.paypal.android.sdk.payments.PayPalPayment
import com.paypal.android.sdk.payments.PayPalService
import com.paypal.android.sdk.payments.PaymentActivity
import com.paypal.android.sdk.payments.PaymentConfirmation
import com.paypal.android.sdk.payments.ProofOfPayment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import java.math.BigDecimal

class PayPalActivityTest : AppTest() {
    private fun start(type: Int, amount: Double = 0.0): PayPalActivity {
        signIn()
        val intent = Intent().putExtra(PayPalActivity.EXTRA_PAYPAL_PAYMENT_TYPE, type).putExtra(PayPalActivity.EXTRA_PAYPAL_AMOUNT, amount)
        val activity = Robolectric.buildActivity(PayPalActivity::class.java, intent).setup().get()
        until { activity.findViewById<View>(R.id.contentLayout).visibility == View.VISIBLE }
        return activity
    }

    private fun ok() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the dialog's click handler, and anything it posts, before the caller checks
        // the outcome.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits for the PayPal PaymentActivity the app starts, past the PayPalService start. */
    private fun paymentIntent(activity: PayPalActivity): Intent {
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so the value is kept in started as
        // soon as it is non-null.
        until { started = shadowOf(activity).nextStartedActivity; started != null }
        assertEquals(PaymentActivity::class.java.name, started!!.component!!.className)
        return started!!
    }

    @Test
    fun balanceFeeTotalReachesPayPal() {
        val activity = start(1)
        assertEquals(PayPalService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
        activity.findViewById<View>(R.id.buttonPayPalBalance).performClick()
        // Open balance 12.40 + 7.60 = 20.00; fee 3.4 % + 0.35.
        val payment = paymentIntent(activity).getParcelableExtra<PayPalPayment>(PaymentActivity.EXTRA_PAYMENT)!!
        // 20.00 plus 3.4 % gives 20.68, and adding 0.35 gives the 21.03 that is charged.
        assertEquals(BigDecimal("21.03"), payment.toJSONObject().getString("amount").toBigDecimal())
        assertEquals("EUR", payment.toJSONObject().getString("currency_code"))
    }

    @Test
    fun confirmationCreatesTransaction() {
        val activity = start(2, 100.0)
        activity.findViewById<View>(R.id.buttonPayPalDeposit).performClick()
        val started = paymentIntent(activity)
        // PayPal's answer, built by the SDK's own classes from a parcel as PaymentActivity hands it back.
        val proof = Parcel.obtain().apply {
            // The values are written in the order ProofOfPayment's parcel constructor reads them;
            // setDataPosition(0) rewinds the parcel so reading starts at the first field.
            listOf("approved", "PAY-123", "2024-05-05T10:00:00Z", "sale", null).forEach { writeString(it) }
            setDataPosition(0)
        }.let { ProofOfPayment.CREATOR.createFromParcel(it) as ProofOfPayment }
        val confirmation = Parcel.obtain().apply {
            // The confirmation carries back the very payment the app sent, so its amount and
            // currency match.
            writeString(ConfigApp.PAYPAL_CONFIG_ENVIRONMENT)
            writeParcelable(started.getParcelableExtra<PayPalPayment>(PaymentActivity.EXTRA_PAYMENT), 0)
            writeParcelable(proof, 0)
            setDataPosition(0)
        }.let { PaymentConfirmation.CREATOR.createFromParcel(it) as PaymentConfirmation }
        // Replaying the result against the started intent lets the activity treat it as the answer
        // to its own request.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirmation))
        until { ShadowDialog.getLatestDialog() is AlertDialog } // past the loading view
        assertEquals(LanguageUtil.getString(R.string.msg_pay_paypal_success), dialogText())
        val tx = StubServer.state()["paypal_transactions"].asJsonArray.single().asJsonObject
        assertEquals("PAY-123", tx["trans_id"].asString)
        // A single transaction is stored, with the PayPal id and the full 100.00 deposit.
        assertEquals(100.0, tx["amount"].asDouble, 0.0)
        ok()
        // The screen finishes with RESULT_OK only once the success dialog is dismissed.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun blankDepositAsksForAmount() {
        val activity = start(2)
        val input = activity.findViewById<EditText>(R.id.textInputDeposit)
        input.setText("")
        activity.findViewById<View>(R.id.buttonPayPalDeposit).performClick()
        assertEquals(LanguageUtil.getString(R.string.msg_ask_enter_deposit_payment), dialogText())
        // Focus moves to the deposit field when the dialog is confirmed, not while the dialog is
        // open.
        assertFalse(input.hasFocus())
        ok()
        assertTrue(input.hasFocus())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
