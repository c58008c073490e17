/*
 * Robolectric tests of the dashboard and the screens it opens, run against StubServer data. start
 * signs in, builds the activity and waits for the first product load. The helpers lay out the
 * RecyclerView to read its rows, tap a row by name and drive the searchable list dialogs behind
 * the buttons. Each test checks what the screen shows and, for orders and language, what the
 * server state recorded.
 */
package com.calsatec.mobile.activities

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.calsatec.mobile.AppTest
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.authentication.ConfirmationProductsActivity
import com.calsatec.mobile.activities.postbox.SavePostBoxLocationActivity
import com.calsatec.mobile.adapters.DashboardItemViewHolder
import com.calsatec.mobile.constant.SetupProcessType
import com.calsatec.mobile.databinding.ActivityDashboardBinding
import com.calsatec.mobile.models.CMLocation
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StubServer

class DashboardTest : AppTest() {
    /** The loaded language texts are app-wide. */
    private fun start() = run {
        signIn()
        // Registers Picasso's content provider so that Picasso.get() has a context once the screen
        // uses it.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // The controller is handed back only after categoryProducts holds the first load.
        Robolectric.buildActivity(DashboardActivity::class.java, Intent()).setup()
    }.also { c -> until { c.get().categoryProducts.isNotEmpty() } }

    private val DashboardActivity.b get() = viewBinding as ActivityDashboardBinding

    /**
     * Depth-first search: it returns the view itself when it matches, otherwise the first match
     * among its children in order, or null.
     */
    private fun <T : View> View.find(c: Class<T>): T? =
        if (c.isInstance(this)) c.cast(this) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(c) } }

    /** The dashboard rows as "section:name". */
    private fun rows(a: DashboardActivity): List<DashboardItemViewHolder> {
        // measure(0, 0) is an unspecified measure. The fixed 1000 by 5000 layout makes the
        // RecyclerView attach holders for the rows that fit, and only those rows are returned.
        val rv = a.b.recyclerView.apply { measure(0, 0); layout(0, 0, 1000, 5000) }
        return (0 until rv.childCount).mapNotNull { rv.getChildViewHolder(rv.getChildAt(it)) as? DashboardItemViewHolder }
    }

    /**
     * Each row becomes "section:name", for example "1:Postbox".
     */
    private fun names(a: DashboardActivity) = rows(a).map { "${it.section}:${it.viewBinding.textName.text}" }

    private fun assertRows(a: DashboardActivity, vararg rows: String) {
        // A timeout is swallowed so that the assertEquals below fails with the expected and actual
        // rows rather than a bare timeout.
        runCatching { until { names(a) == rows.toList() } }
        assertEquals(rows.toList(), names(a))
    }

    /**
     * Taps the first row whose name matches exactly; no match throws NoSuchElementException.
     */
    private fun tap(a: DashboardActivity, name: String) = rows(a).first { it.viewBinding.textName.text == name }.itemView.performClick()

    /** Picks [text] in the list dialog showing, after typing [search] into its search field. */
    private fun pick(text: String, search: String = "") {
        val view = ShadowDialog.getLatestDialog().window!!.decorView
        val list = view.find(ListView::class.java)!!
        view.find(EditText::class.java)!!.setText(search)
        // Waits until every item contains the search text, ignoring case, so the filter has
        // applied. With the empty default every item passes at once.
        until { (0 until list.count).all { (list.getItemAtPosition(it) as String).contains(search, true) } }
        // The position holding the exact text is clicked; a missing entry throws from first.
        list.performItemClick(null, (0 until list.count).first { list.getItemAtPosition(it) == text }, 0)
    }

    @Test
    fun loadFiltersByCountryAndCategory() {
        val a = start().get()
        assertEquals("$28.05", a.b.accountBalanceView.content)
        assertEquals("English", a.b.languageView.content)
        assertRows(a, "0:Business postbox Berlin", "0:Phone number +49 30 555", "0:Legal address Berlin",
            "1:Postbox", "1:Phone number", "1:Legal address")
        a.b.buttonSelectProduct.performClick()
        pick("Postbox")
        // The country's reload sends the picked category.
        a.b.buttonSelectCountry.performClick()
        // Typing "uni" narrows the dialog list first, and pick waits for that filter before
        // clicking.
        pick("United States", search = "uni")
        assertRows(a, "2:Postbox New York")
        a.b.buttonSelectProduct.performClick()
        pick("All categories")
        assertRows(a, "1:Postbox", "1:Phone number", "1:Legal address")
    }

    @Test
    fun searchBeforeUserInformationShowsTheBalance() {
        signIn()
        // Offline at the start: no user information is loaded.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val a = Robolectric.buildActivity(DashboardActivity::class.java, Intent()).setup().get()
        // The search action alone has to bring in the products, which the next wait checks.
        a.b.textInputSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        until { a.categoryProducts.isNotEmpty() }
        // Without user information the balance is expected as a bare number, without the currency
        // sign shown once it is loaded.
        assertEquals("28.05", a.b.accountBalanceView.content)
    }

    @Test
    fun allCategoriesStaysOnSearchAndImeBack() {
        val a = start().get()
        a.b.buttonSelectProduct.performClick()
        // A specific category is picked first, so the search below shows that All categories
        // replaced it.
        pick("Legal address")
        a.b.buttonSelectProduct.performClick()
        pick("All categories")
        a.b.textInputSearch.setText("Berlin")
        a.b.textInputSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Section 0 keeps only its rows containing Berlin, while all three section-1 rows remain.
        assertRows(a, "0:Business postbox Berlin", "0:Legal address Berlin", "1:Postbox", "1:Phone number", "1:Legal address")
        // The back key sent before the IME closes is expected to clear the search and bring back
        // the unfiltered rows.
        a.b.textInputSearch.onKeyPreIme(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals("", a.b.textInputSearch.text.toString())
        assertRows(a, "0:Business postbox Berlin", "0:Phone number +49 30 555", "0:Legal address Berlin",
            "1:Postbox", "1:Phone number", "1:Legal address")
    }

    @Test
    fun languageChangeSavesAndRecreates() {
        val controller = start()
        val a = controller.get()
        val change = a.b.languageView.findViewById<View>(R.id.buttonChange)
        change.performClick()
        // Every server call shows the loading dialog: the shown language sends none.
        val shown = ShadowDialog.getShownDialogs().size
        pick("English")
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        change.performClick()
        pick("Deutsch")
        // The check compares identity with a, so it passes only once the controller holds a
        // recreated activity that finished its own load.
        until { controller.get() !== a && controller.get().categoryProducts.isNotEmpty() }
        // The pick is saved on the server as the customer's language code.
        assertEquals("DE", StubServer.state()["customer"].asJsonObject["language"].asString)
        assertEquals("Übersicht", controller.get().getTitleView()!!.text.toString())
        assertEquals("Deutsch", controller.get().b.languageView.content)
    }

    @Test
    fun phoneProductWithoutAppOpensStorePage() {
        val a = start().get()
        tap(a, "Phone number +49 30 555")
        // nextStartedActivity pops the intent that the tap recorded.
        val started = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // When the phone app is not installed, the tap opens a market details URI for its package.
        assertEquals("market://details?id=io.clevver.phone", started.dataString)
    }

    @Test
    fun messagesLinkShowsProductMessages() {
        val a = start().get()
        a.b.textViewMessages.performClick()
        // Robolectric does not start the next activity by itself, so it is built from the recorded
        // intent.
        val messages = Robolectric.buildActivity(DashboardMessagesActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val rv = messages.findViewById<RecyclerView>(R.id.recyclerView)
        until { rv.adapter!!.itemCount == 2 }
        rv.measure(0, 0); rv.layout(0, 0, 1000, 5000)
        assertEquals("2024-05-02", rv.getChildAt(0).findViewById<TextView>(R.id.textDate).text.toString())
    }

    @Test
    fun addPostboxOrdersPickedFee() {
        val a = start().get()
        tap(a, "Postbox")
        tap(a, "Postbox New York")
        assertEquals("Do you want to add this product?", dialogText())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling runs the work the positive button posted before the next screen's intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(a).nextStartedActivity
        val screen = Robolectric.buildActivity(SavePostBoxLocationActivity::class.java, intent).setup().get()
        assertEquals("New York", screen.findViewById<TextView>(R.id.textLocation).text.toString())
        val list = screen.findViewById<LinearLayout>(R.id.listLayout)
        // The fee list fills after the server reply; this location has two fee rows.
        until { list.childCount == 2 }
        val fee = list.getChildAt(1)
        assertEquals("€29.95/", fee.findViewById<TextView>(R.id.textPostboxFee).text.toString())
        assertEquals("Setup fee (authorities): €150.00", fee.findViewById<TextView>(R.id.textSetupFee).text.toString())
        fee.performClick()
        until { shadowOf(screen).peekNextStartedActivity() != null }
        val order = StubServer.state()["orders"].asJsonArray.single().asJsonObject
        // The second fee row is sent as tariff 3, so the tariff is not the row index. The total
        // recorded is 478.46.
        assertEquals(listOf(2, 3, 478.46), listOf(order["location_id"].asInt, order["tariff"].asInt, order["total"].asDouble))
        val confirm = shadowOf(screen).nextStartedActivity
        assertEquals(ConfirmationProductsActivity::class.java.name, confirm.component!!.className)
        assertEquals(SetupProcessType.AddNew, confirm.getSerializableExtra(BaseActivity.EXTRA_PROCESS_TYPE))
    }

    @Test
    fun feesWithoutSetupOrServiceHideThem() {
        signIn()
        // The Berlin location is passed directly as the extra, without going through the
        // dashboard.
        val location = CMLocation(id = 1, location_name = "Berlin")
        val intent = Intent().putExtra(SavePostBoxLocationActivity.EXTRA_POSTBOX_LOCATION, location)
        val list = Robolectric.buildActivity(SavePostBoxLocationActivity::class.java, intent).setup().get()
            .findViewById<LinearLayout>(R.id.listLayout)
        until { list.childCount == 4 }
        // The first fee has neither a setup fee nor an additional fee, so both texts are GONE
        // rather than just empty.
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.textSetupFee).visibility)
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.textAdditionalFee).visibility)
    }
}
