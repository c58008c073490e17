/*
 * Robolectric tests of EnvelopeBusiness calls made from a signed-in MailboxActivity. The test
 * waits for each call's callback and judges the call by its ok flag and its result. The
 * expectations assume envelopes 31 and 32 in postbox 11 and envelope 33 in another postbox. They
 * also assume that trashing hides an envelope from later lists and detail calls, and that a scan
 * download writes the served text to the given file.
 */
package com.calsatec.mobile.business

import com.calsatec.mobile.AppTest
import com.calsatec.mobile.activities.mailbox.MailboxActivity
import com.calsatec.mobile.business.request.CheckEnvelopeCustomsRequest
import com.calsatec.mobile.business.request.EnvelopeRequest
import com.calsatec.mobile.business.request.LoadEnvelopeRequest
import com.calsatec.mobile.business.response.BaseResponse
import com.calsatec.mobile.models.CMEnvelope
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.io.File

class EnvelopeBusinessTest : AppTest() {
    /**
     * Signing in comes before the activity is built, so every call that follows runs with a
     * session.
     */
    private fun start(): MailboxActivity {
        signIn()
        return Robolectric.buildActivity(MailboxActivity::class.java).setup().get()
    }

    /** Runs one call and gives its answer once the callback has run. */
    private fun call(run: ((Boolean, BaseResponse?) -> Unit) -> Unit): Pair<Boolean, BaseResponse?> {
        var answer: Pair<Boolean, BaseResponse?>? = null
        run { ok, response -> answer = ok to response }
        // Returns only after the callback has stored an answer, so answer!! cannot see null.
        until { answer != null }
        return answer!!
    }

    /**
     * Expects the result to be a JSON array of objects that carry envelope_id; any other result
     * fails the cast.
     */
    private fun ids(response: BaseResponse?) = (response!!.result as JsonArray).map { it.asJsonObject["envelope_id"].asInt }

    @Test
    fun envelopeCallsAndTrash() {
        val a = start()
        assertTrue(call { EnvelopeBusiness.callAPIGetEnvelopeDetail(a, EnvelopeRequest(31), it) }.second!!.result is CMEnvelope)
        assertTrue(call { EnvelopeBusiness.callAPIGetListEnvelopeCategories(a, it) }.first)
        assertTrue(call { EnvelopeBusiness.checkCustomsDeclarationForEnv(a, CheckEnvelopeCustomsRequest(33, 21), it) }.first)
        assertEquals(listOf(31, 32), ids(call { EnvelopeBusiness.callAPIGetListEnvelopes(a, LoadEnvelopeRequest(11), it) }.second))
        assertTrue(call { EnvelopeBusiness.trash(a, EnvelopeRequest(31), it) }.first)
        // With no postbox given, the list holds 32 and 33: the trashed 31 is gone, and 33 from the
        // other postbox appears.
        assertEquals(listOf(32, 33), ids(call { EnvelopeBusiness.callAPIGetListEnvelopes(a, LoadEnvelopeRequest(), it) }.second))
        assertFalse(call { EnvelopeBusiness.callAPIGetEnvelopeDetail(a, EnvelopeRequest(31), it) }.first)
        // The failed detail call shows its message in a dialog.
        assertEquals("Unknown envelope", dialogText())
    }

    @Test
    fun viewScansDownloadsTheScan() {
        val a = start()
        val file = File.createTempFile("scan", ".pdf").apply { deleteOnExit() }
        // The result is the path the scan was saved to, and the file holds the served text.
        val (ok, response) = call { EnvelopeBusiness.viewScans(a, "api/envelope/scan?envelope_id=32", file.path, result = it) }
        assertEquals(true to file.path, ok to response!!.result)
        assertEquals("Scan of BER-0032 from Telekom, received 2024-05-03", file.readText())
    }
}
