/*
 * Tests the two drawer menus of the mailbox screen after a sign-in; titles reads each row's title
 * through whichever row layout that row uses. The left menu's rows depend on the account status in
 * StubServer. The right menu lists postboxes with a badge for new items, and tapping an entry both
 * reloads the list and closes the drawer.
 */
package com.calsatec.mobile.activities.mailbox

import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.RecyclerView
import com.calsatec.mobile.AppTest
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.DashboardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.StubServer
import java.time.Duration

/**
 * A tall screen lets the RecyclerView lay out every row as a child, so childCount and titles cover
 * the whole menu.
 */
@Config(qualifiers = "w360dp-h1200dp")
class MailboxMenusTest : AppTest() {
    private fun start(): MailboxActivity {
        signIn()
        return Robolectric.buildActivity(MailboxActivity::class.java).setup().get()
    }

    /** Each row's title: a header's, a menu item's or the dashboard's. */
    private fun RecyclerView.titles() = (0 until childCount).map { i ->
        listOf(R.id.tvHeader, R.id.tvTitle, R.id.tvTitleDashboard).firstNotNullOf { getChildAt(i).findViewById<TextView>(it) }.text.toString()
    }

    @Test
    fun leftMenuRows() {
        val menu = start().viewBinding.leftMenu.recyclerView
        until { menu.childCount > 0 }
        assertEquals(listOf("Other products", "Dashboard", "General", "Account", "Invoices", "Payment", "Information",
            "Terms and conditions", "Imprint", "FAQs", "Log out"), menu.titles())
    }

    @Test
    fun subEnterpriseLeftMenuAndDashboardRow() {
        // Marking the user as sub-enterprise drops the Invoices and Payment rows from the left
        // menu.
        StubServer.state()["account_status"].asJsonObject.addProperty("isSubEnterpriseUser", true)
        val activity = start()
        val menu = activity.viewBinding.leftMenu.recyclerView
        until { menu.childCount > 0 }
        assertEquals(listOf("Other products", "Dashboard", "General", "Account", "Information", "Terms and conditions",
            "Imprint", "FAQs", "Log out"), menu.titles())
        // Row 1 is the dashboard row, and its inner layout is the view that takes the click.
        menu.getChildAt(1).findViewById<View>(R.id.dashboardLayout).performClick()
        assertEquals(DashboardActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(3, activity.requestCode)
    }

    @Test
    fun rightMenuBadgeAndTap() {
        val activity = start()
        val menu = activity.viewBinding.rightMenuRecyclerView
        until { menu.childCount == 3 }
        assertEquals(listOf("Postboxes", "Business postbox - Berlin", "Private postbox - New York"), menu.titles())
        val badge = menu.getChildAt(1).findViewById<TextView>(R.id.badgeText)
        // The first postbox has three new items, so its badge shows the count on the red customs
        // colour; the second has none, and its badge is invisible but still takes up its space.
        assertEquals("3" to View.VISIBLE, badge.text.toString() to badge.visibility)
        assertEquals(activity.getColor(R.color.button_customs_red), (badge.background as GradientDrawable).color!!.defaultColor)
        assertEquals(View.INVISIBLE, menu.getChildAt(2).findViewById<View>(R.id.badgeText).visibility)
        // Nothing draws here: the drawer's slide is completed by hand.
        fun settle() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            activity.mDrawerLayout.computeScroll()
            shadowOf(Looper.getMainLooper()).idle()
        }
        activity.mDrawerLayout.openDrawer(GravityCompat.END)
        settle()
        assertTrue(activity.mDrawerLayout.isDrawerOpen(GravityCompat.END))
        // Zeroing the new-item count before the tap means the list reloaded after the tap shows no
        // badge for that postbox.
        StubServer.state()["postboxes"].asJsonArray[0].asJsonObject.addProperty("number_new_item", 0)
        menu.getChildAt(1).performClick()
        // Waiting on the badge makes sure the reload has happened before the drawer state is
        // checked.
        until { menu.getChildAt(1).findViewById<View>(R.id.badgeText).visibility == View.INVISIBLE }
        settle()
        assertFalse(activity.mDrawerLayout.isDrawerOpen(GravityCompat.END))
    }
}
