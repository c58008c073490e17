/*
 * Robolectric tests of the product confirmation screen and of the terms and signature screens it
 * opens, run against StubServer. open stores a session, starts the screen for a new product, waits
 * until row 3 is drawn and then counts every full reload of the list. Ticks are read from each
 * row's start drawable and terms from StubServer's state, so tests check both what is shown and
 * what was saved.
 */
package com.calsatec.mobile.activities.authentication

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsatec.mobile.AppTest
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.activities.information.TermAndConditionActivity
import com.calsatec.mobile.activities.payment.PrePaymentActivity
import com.calsatec.mobile.activities.postbox.GetSignatureActivity
import com.calsatec.mobile.constant.SetupProcessType
import com.calsatec.mobile.models.PrePayment
import com.calsatec.mobile.utils.LanguageUtil
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.StubServer
import java.time.Duration
import java.util.Base64

/** Native graphics: the signature is really drawn and encoded. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConfirmationProductsActivityTest : AppTest() {
    private lateinit var activity: ConfirmationProductsActivity
    private val rows get() = activity.viewBinding.recyclerView
    /**
     * Counts onChanged calls only; item-range notifications are not counted.
     */
    private var reloads = 0

    /** Opened as BaseActivity.startConfirmProduct opens it; [reloads] counts the list's later loads. */
    private fun open() {
        signIn()
        val intent = Intent().putExtra(BaseActivity.EXTRA_PROCESS_TYPE, SetupProcessType.AddNew)
        activity = Robolectric.buildActivity(ConfirmationProductsActivity::class.java, intent).setup().get()
        until { row(3) != null }
        // The observer is registered after the first load, so that load is not counted.
        rows.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { reloads++ }
        })
    }

    /** The tick of term [i] (the section's header comes first), after the list is drawn. */
    private fun row(i: Int): TextView? {
        // Advancing the main looper's clock by 20 ms lets posted frame work run before the holder
        // is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // Position i + 1 skips the header; a row that is not laid out gives null.
        return rows.findViewHolderForAdapterPosition(i + 1)?.itemView?.findViewById(R.id.buttonAcceptTerm)
    }

    /**
     * A term counts as ticked when its start drawable was created from the checked-circle
     * resource.
     */
    private fun isTicked(i: Int) = shadowOf(row(i)!!.compoundDrawablesRelative[0]).createdFromResId == R.drawable.ic_baseline_circle_checked

    private fun term(i: Int) = StubServer.state()["terms"].asJsonArray[i].asJsonObject

    /**
     * Four touches 20 ms apart: down at (20, 20), moves to (60, 50) and (100, 80), and up at (140,
     * 110), which draws one stroke on the pad.
     */
    private fun sign(pad: View) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)
        .forEachIndexed { i, action -> pad.dispatchTouchEvent(MotionEvent.obtain(0, i * 20L, action, 20f + i * 40, 20f + i * 30, 0)) }

    @Test
    fun tickingServerTermReloadsItAccepted() {
        open()
        row(0)!!.performClick()
        row(1)!!.performClick()
        // Ticking the first two terms is enough to enable Continue.
        assertTrue(activity.viewBinding.buttonContinue.isEnabled)
        // The count is reset so that only the reload caused by the next tick is awaited.
        reloads = 0
        // Ticking term 2 saves its acceptance on the server and reloads the list once.
        row(2)!!.performClick()
        until { reloads == 1 }
        assertEquals(1, term(2)["confirmed_flag"].asInt)
        assertTrue(isTicked(2))
        // The privacy and terms ticks are kept here through the reload.
        assertTrue(isTicked(0) && isTicked(1) && activity.viewBinding.buttonContinue.isEnabled)
    }

    @Test
    fun contractIsSignedAndComesBackAccepted() {
        open()
        row(3)!!.performClick()
        val termIntent = shadowOf(activity).nextStartedActivity
        val terms = Robolectric.buildActivity(TermAndConditionActivity::class.java, termIntent).setup().get()
        // The terms screen shows the contract template exactly as the server stores it.
        assertEquals(term(3)["contract_template"].asString, terms.viewBinding.textContent.text.toString())
        terms.viewBinding.buttonSign.performClick()
        val signIntent = shadowOf(terms).nextStartedActivity
        val signature = Robolectric.buildActivity(GetSignatureActivity::class.java, signIntent).setup().get()
        sign(signature.viewBinding.signaturePad)
        signature.viewBinding.buttonConfirm.performClick()
        until { signature.isFinishing }
        assertEquals(RESULT_OK, shadowOf(signature).resultCode)
        assertEquals(1, term(3)["confirmed_flag"].asInt)
        // PNG data starts with one non-ASCII byte followed by the letters PNG, so bytes 1 to 3 of
        // the decoded signature show it was saved as a PNG.
        assertEquals("PNG", String(Base64.getDecoder().decode(term(3)["_signature"].asString), 1, 3))

        // Robolectric does not pass results between activities by itself, so each screen is given
        // its child's result by hand, innermost first.
        shadowOf(terms).receiveResult(signIntent, RESULT_OK, null)
        assertTrue(terms.isFinishing)
        assertEquals(RESULT_OK, shadowOf(terms).resultCode)
        reloads = 0
        // On the OK result the confirmation screen reloads once and then shows the contract as
        // ticked.
        shadowOf(activity).receiveResult(termIntent, RESULT_OK, null)
        until { reloads == 1 }
        assertTrue(isTicked(3))
    }

    @Test
    fun clearedPadAsksForSignature() {
        signIn()
        // Opened directly for the contract item, without the terms screen in between.
        val intent = Intent().putExtra(TermAndConditionActivity.EXTRA_TERM_ITEM, "contract")
        val signature = Robolectric.buildActivity(GetSignatureActivity::class.java, intent).setup().get()
        sign(signature.viewBinding.signaturePad)
        signature.viewBinding.buttonClear.performClick()
        signature.viewBinding.buttonConfirm.performClick()
        assertEquals(LanguageUtil.getString(R.string.msg_ask_sign_off), dialogText())
        // No signature was saved, so the contract term stays unconfirmed on the server.
        assertEquals(0, term(3)["confirmed_flag"].asInt)
    }

    @Test
    fun acceptedPrivacyAndTermsGoOnToPay() {
        // A pending order with a total is added before the screen opens; its total is expected in
        // the payment details.
        StubServer.state()["orders"].asJsonArray.add(JsonParser.parseString("""{"type":"legal_address","status":"pending","total":363.2}"""))
        open()
        // Continue starts disabled until the required terms are ticked.
        assertFalse(activity.viewBinding.buttonContinue.isEnabled)
        row(0)!!.performClick()
        row(1)!!.performClick()
        activity.viewBinding.buttonContinue.performClick()
        until { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PrePaymentActivity::class.java.name, next.component!!.className)
        val payment = next.getParcelableExtra<PrePayment>(PrePaymentActivity.EXTRA_PREPAYMENT_DETAIL)!!
        // The payment details carry trigger type 5 and the added order's total.
        assertEquals(5, payment.trigger_type)
        assertEquals(363.2, payment.total_balance, 0.0)
        assertEquals(SetupProcessType.AddNew, next.getSerializableExtra(BaseActivity.EXTRA_PROCESS_TYPE))
    }
}
