/*
 * Checks the courier-rate screen for a shipment of two envelopes. start signs in and opens the
 * screen with the envelope ids as one comma-separated string, plus the shipping type and the
 * postbox. rows reads each shown rate as courier, service and price joined by spaces. The second
 * test follows the address-change round trip from the picker back into the rate screen and expects
 * the rates to be requested again for the new destination.
 */
package com.calsatec.mobile.activities.information

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsatec.mobile.AppTest
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.activities.addresses.ChangeForwardingAddressActivity
import com.calsatec.mobile.models.UserAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SelectCourierServiceActivityTest : AppTest() {
    private fun rows(activity: Activity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Reads only laid-out children, so callers wait on the row count before comparing texts.
        return (0 until list.childCount).map { i ->
            listOf(R.id.textCourier, R.id.textService, R.id.textPrice).joinToString(" ") { list.getChildAt(i).findViewById<TextView>(it).text }
        }
    }

    private fun start(): SelectCourierServiceActivity {
        signIn()
        val intent = Intent().putExtra(SelectCourierServiceActivity.EXTRA_ENVELOPE_IDS, "31,32")
            .putExtra(SelectCourierServiceActivity.EXTRA_SHIPPING_TYPE, 1).putExtra(SelectCourierServiceActivity.EXTRA_POSTBOX_ID, 11)
        return Robolectric.buildActivity(SelectCourierServiceActivity::class.java, intent).setup().get()
    }

    @Test
    fun ratesForTwoEnvelopes() {
        val activity = start()
        // 160 g, two items, to the customer's first address (Germany).
        until { rows(activity).size == 2 }
        assertEquals(listOf("Deutsche Post Standard €4.22", "DHL Express €13.64"), rows(activity))
        assertTrue(activity.findViewById<TextView>(R.id.textContent).text.contains("München"))
    }

    @Test
    fun changingAddressChangesRates() {
        val activity = start()
        until { rows(activity).size == 2 }
        activity.findViewById<TextView>(R.id.buttonChange).performClick()
        val change = shadowOf(activity).nextStartedActivity
        assertEquals(ChangeForwardingAddressActivity::class.java.name, change.component!!.className)
        // The picker is built from the exact intent the rate screen started, with whatever extras
        // the caller put in it.
        val picker = Robolectric.buildActivity(ChangeForwardingAddressActivity::class.java, change).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.recyclerView)
        until { list.childCount == 2 }
        // The current address, first in the list, shows as checked when the picker opens.
        assertEquals(R.drawable.ic_baseline_circle_checked, shadowOf(list.getChildAt(0).findViewById<ImageView>(R.id.iconCheck).drawable).createdFromResId)
        list.getChildAt(1).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val data = shadowOf(picker).resultIntent
        assertEquals(22, data.getParcelableExtra<UserAddress>(BaseActivity.EXTRA_USER_ADDRESS)!!.shipping_address_id)
        // Passing the result back under the same intent lets the rate screen match it to its own
        // request and reload rates for address 22.
        shadowOf(activity).receiveResult(change, Activity.RESULT_OK, data)
        // The same shipment to the United Kingdom.
        until { rows(activity).first() != "Deutsche Post Standard €4.22" }
        assertEquals(listOf("Deutsche Post Standard €9.28", "DHL Express €24.55"), rows(activity))
        assertTrue(activity.findViewById<TextView>(R.id.textContent).text.contains("London"))
    }
}
