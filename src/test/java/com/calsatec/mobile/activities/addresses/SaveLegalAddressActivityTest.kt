/*
 * Robolectric tests of the legal address order screen, run against StubServer. Before each test a
 * session is stored and the screen opens for the legal address product at location 1, as the
 * dashboard would open it. Tests read the loaded choices and prices, pick list dialog rows by
 * index, set the date dialog and check the order the server recorded.
 */
package com.calsatec.mobile.activities.addresses

import android.app.DatePickerDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.calsatec.mobile.AppTest
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.activities.authentication.ConfirmationProductsActivity
import com.calsatec.mobile.constant.SetupProcessType
import com.calsatec.mobile.models.CMProduct
import com.calsatec.mobile.utils.LanguageUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubServer

class SaveLegalAddressActivityTest : AppTest() {
    private lateinit var activity: SaveLegalAddressActivity
    /**
     * Reads through the current activity, so it follows the reassignment that open makes.
     */
    private val b get() = activity.viewBinding

    @Before
    fun openBerlin() {
        signIn()
        open(1)
    }

    /** Opened as the dashboard opens it for the legal address product at [location]. */
    private fun open(location: Int) {
        // Product 13 at the given location, with the add-new process type the dashboard passes.
        val intent = Intent().putExtra(BaseActivity.EXTRA_PRODUCT_REGISTRATION, CMProduct(product_id = 13, location_id = location))
            .putExtra(BaseActivity.EXTRA_PROCESS_TYPE, SetupProcessType.AddNew)
        activity = Robolectric.buildActivity(SaveLegalAddressActivity::class.java, intent).setup().get()
        // A non-empty legal address price marks the server reply as applied.
        until { b.textPriceForLegalAddr.text.isNotEmpty() }
    }

    /** Taps row [index] of the list dialog shown last. */
    private fun pick(index: Int) {
        // Local recursive search, depth-first, for the first ListView among the dialog's views.
        fun list(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { list(g.getChildAt(it)) } }
        // The row is clicked by index with no view, which fires the list's item click listener.
        list(ShadowDialog.getLatestDialog().window!!.decorView)!!.performItemClick(null, index, 0)
    }

    @Test
    fun loadsPricesAndRepricesOnTariff() {
        assertEquals("Germany - Berlin", b.buttonSelectLocation.text.toString())
        assertEquals("Business address", b.buttonSelectLegalAddress.text.toString())
        assertEquals(3, b.recyclerView.adapter!!.itemCount)
        assertEquals("Free", b.buttonSelectPostboxType.text.toString())
        assertEquals("Business address: €205.20 per year", b.textPriceForLegalAddr.text.toString())
        assertEquals("Free postbox: €0.00 per year", b.textPriceForPostbox.text.toString())
        b.buttonSelectPostboxType.performClick()
        // Row 1 of the tariff dialog is the private tier. Its postbox price arrives after a server
        // round trip, hence the wait.
        pick(1)
        until { b.textPriceForPostbox.text.toString() == "Private postbox: €107.46 per year" }
        assertEquals("Private", b.buttonSelectPostboxType.text.toString())
    }

    @Test
    fun productAtAnotherLocationOpensAndOrdersThere() {
        // Replaces the Berlin screen opened in @Before with one opened at location 2.
        open(2)
        assertEquals("United States - New York", b.buttonSelectLocation.text.toString())
        assertEquals("Registered agent address", b.buttonSelectLegalAddress.text.toString())
        assertEquals("Registered agent address: €313.20 per year", b.textPriceForLegalAddr.text.toString())
        b.textInputCompanyName.setText("Muster LLC")
        b.buttonContinue.performClick()
        // Continue sends the order asynchronously; the wait ends once the server holds exactly one
        // order.
        until { StubServer.state()["orders"].asJsonArray.size() == 1 }
        assertEquals(2, StubServer.state()["orders"].asJsonArray[0].asJsonObject["location_id"].asInt)
    }

    @Test
    fun blankCompanyAsksForItAndOrdersNothing() {
        b.buttonContinue.performClick()
        assertEquals(LanguageUtil.getString(R.string.msg_ask_input_company_name), dialogText())
        // dialogText has already waited for the message, so by now no order has been sent.
        assertEquals(0, StubServer.state()["orders"].asJsonArray.size())
    }

    @Test
    fun usCompanyOrderCarriesTheForms() {
        b.buttonSelectLocation.performClick()
        // Row 1 of the location list is the United States location. The wait covers the reload of
        // both the legal address type and the postbox text.
        pick(1)
        until { b.buttonSelectLegalAddress.text.toString() == "Registered agent address" && b.textPriceForPostbox.text.toString() == "No postbox needed" }
        assertEquals("United States - New York", b.buttonSelectLocation.text.toString())
        val domestic = b.layoutInputDomesticAddress
        assertEquals(View.VISIBLE, domestic.root.visibility)
        domestic.buttonEntityType.performClick()
        pick(1)
        domestic.buttonCompanyDate.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2020, 3, 7) }.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        // DatePicker months are zero-based: month index 3 shows as 04 here and goes out as
        // formation_month 4.
        until { domestic.buttonCompanyDate.text.toString() == "04/07/2020" }
        // The domestic address fields stay hidden until this button is tapped.
        domestic.buttonShowDomesticAddress.performClick()
        domestic.textInputDomesticAddressLine1.setText("1 Main St")
        domestic.textInputDomesticCity.setText("Dover")
        domestic.buttonDomesticState.performClick()
        pick(2)
        // The correspondence form is an InputCorrespondaceAddressLayout that comes prefilled from
        // the saved address, so only the email is typed.
        val correspondence = b.layoutInputCorrespondanceAddress.root.binding
        assertEquals("Max", correspondence.textInputFirstName.text.toString())
        correspondence.textInputEmail.setText("max@example.com")
        b.textInputCompanyName.setText("Muster LLC")
        b.buttonContinue.performClick()

        // Once the confirmation screen's intent is recorded, the order is read from the server
        // state.
        until { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ConfirmationProductsActivity::class.java.name, next.component!!.className)
        assertEquals(SetupProcessType.AddNew, next.getSerializableExtra(BaseActivity.EXTRA_PROCESS_TYPE))
        val order = StubServer.state()["orders"].asJsonArray.single().asJsonObject
        val sent = mapOf("type" to "legal_address", "company" to "Muster LLC", "location_id" to "2", "registered_id" to "3",
            "tariff" to "0", "entity_type" to "CORP", "formation_state" to "DE", "formation_month" to "4", "formation_day" to "7",
            "formation_year" to "2020", "domestic_address1" to "1 Main St", "domestic_city" to "Dover", "domestic_country" to "US",
            "domestic_state" to "WY", "your_first_name" to "Max", "your_last_name" to "Mustermann", "your_email" to "max@example.com",
            "your_city" to "München", "your_country" to "DE", "your_state" to "Bayern")
        // Each listed key is read as a string, so numbers compare as text such as "2". A missing
        // key gives null and fails the check, while extra keys in the order are not checked.
        // your_state is a typed name because the saved country is not US.
        assertEquals(sent, sent.keys.associateWith { order[it]?.asString })
    }
}
