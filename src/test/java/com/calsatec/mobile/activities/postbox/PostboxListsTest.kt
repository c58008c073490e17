/*
 * Tests the interface list and the postbox list after a sign-in. Row texts are read through texts,
 * which maps view ids to their TextView strings in the order given. The stub server's interfaces
 * and postboxes lists feed both screens, so tests change them before a screen opens or before a
 * reload.
 */
package com.calsatec.mobile.activities.postbox

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.calsatec.mobile.AppTest
import com.calsatec.mobile.R
import com.calsatec.mobile.models.CMInterfaceCloud
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.time.Duration

class PostboxListsTest : AppTest() {
    private fun View.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }

    @Test
    fun interfacesListAndReloadAfterAdd() {
        signIn()
        val activity = Robolectric.buildActivity(ListInterfacesActivity::class.java).setup().get()
        val list = activity.viewBinding.recyclerView
        until { list.childCount == 2 }
        assertEquals(listOf("Scans to e-mail", "Cloud drive"), (0..1).map { list.getChildAt(it).texts(R.id.textName)[0] })
        activity.viewBinding.buttonAdd.performClick()
        val add = shadowOf(activity).nextStartedActivity
        assertEquals(SaveEmailInterfaceActivity::class.java.name, add.component!!.className)
        // The add screen is handed the two interfaces already listed.
        assertEquals(2, add.getParcelableArrayListExtra<CMInterfaceCloud>("INTERFACE_LIST")!!.size)
        // The stub gains a third interface before the result arrives, so the reload triggered by
        // RESULT_OK shows three rows.
        StubServer.state()["interfaces"].asJsonArray.add(JsonParser.parseString("""{"name":"Archive"}"""))
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, null)
        until { list.childCount == 3 }
        // After an add, the list screen passes RESULT_OK on to its own caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun emptyInterfacesShowNoItem() {
        // JsonObject.add replaces the seeded interfaces with an empty array before the screen's
        // first load.
        StubServer.state().add("interfaces", JsonArray())
        signIn()
        val b = Robolectric.buildActivity(ListInterfacesActivity::class.java).setup().get().viewBinding
        until { b.textNoItem.visibility == View.VISIBLE }
        assertEquals(View.GONE, b.recyclerView.visibility)
    }

    @Test
    fun postboxesListAndLocationPaging() {
        signIn()
        val b = Robolectric.buildActivity(ListPostboxesActivity::class.java).setup().get().viewBinding
        // The rows and the location pager load separately, so the test waits for both.
        until { b.recyclerView.childCount == 2 && b.locationLayout.visibility == View.VISIBLE }
        val ids = intArrayOf(R.id.textName, R.id.textType, R.id.textLocation)
        assertEquals(listOf("Business postbox", "Business", "Berlin"), b.recyclerView.getChildAt(0).texts(*ids))
        assertEquals(listOf("Private postbox", "Private", "New York"), b.recyclerView.getChildAt(1).texts(*ids))
        val pager = b.postBoxTypeViewPager
        // Reads the location page the pager is currently showing.
        val shown = { pager.getChildAt(pager.currentItem).texts(R.id.textName, R.id.textCountry, R.id.textAddress) }
        assertEquals(listOf("Berlin", "Germany", "Friedrichstraße 10, 10117 Berlin"), shown())
        // Previous is pressed on the first page before next, and next still lands on the second
        // location.
        b.buttonPrevious.performClick()
        b.buttonNext.performClick()
        // Moving the clock on by one second lets the page scroll settle before the shown page is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("New York", "United States", "5th Avenue 100, New York, NY 10011"), shown())
        b.buttonPrevious.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0, pager.currentItem)
    }
}
