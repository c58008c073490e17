/*
 * Robolectric tests for two list adapters. The first lays out a RecyclerView fed by
 * PostboxPricingAdapter and reads each row back as its visible texts joined by "|", checking
 * section rows, item rows and which column each tier's value lands in. The second builds
 * DialogListAdapter rows with getView, then taps and filters them, checking that the icon, the
 * reported index and the kept state follow the item rather than the row's position.
 */
package com.calsatec.mobile.adapters

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calsatec.mobile.AppTest
import com.calsatec.mobile.R
import com.calsatec.mobile.models.GroupPrice
import com.calsatec.mobile.models.PriceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class PricingAndDialogListTest : AppTest() {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun pricingSectionsAndTierRows() {
        // The free tier lists its fees in another order: rows are matched by item name.
        fun tier(fee: String, setup: String, scans: String, free: Boolean = false) = listOf(
            GroupPrice("Fees", listOf(PriceInfo("Monthly fee", fee), PriceInfo("Setup fee", setup)).let { if (free) it.reversed() else it }),
            GroupPrice("Scans", listOf(PriceInfo("Scans included", scans))))
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = PostboxPricingAdapter().apply {
            // Keys skip "4". Texts are joined in the order of ids, so the expected rows put tier
            // "1" under textFree, "2" under textPrivate, "3" under textBusiness and "5" under
            // textEnterprise.
            data = mapOf("1" to tier("0.00", "5.00", "5", true), "2" to tier("9.95", "0.00", "20"), "3" to tier("19.95", "0.00", "50"),
                "5" to tier("49.95", "0.00", "All"))
        }
        // The list only creates and binds its child rows on layout; without these calls childCount
        // is 0.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val ids = listOf(R.id.tvSectionTitle, R.id.textItemName, R.id.textFree, R.id.textPrivate, R.id.textBusiness, R.id.textEnterprise)
        // mapNotNull drops the ids a row lacks, so a header yields only its title and an item row
        // yields its name plus four tier values.
        val rows = (0 until list.childCount).map { i -> ids.mapNotNull { list.getChildAt(i).findViewById<TextView>(it)?.text }.joinToString("|") }
        assertEquals(listOf("Fees", "Monthly fee|0.00|9.95|19.95|49.95", "Setup fee|5.00|0.00|0.00|0.00",
            "Scans", "Scans included|5|20|50|All"), rows)
    }

    @Test
    fun checkedRowsToggle() {
        val taps = mutableListOf<Int>()
        // The ints set each row's start as the assertions show: 1 is checked, 0 is unchecked, and
        // -1 has no icon and no click handling.
        val adapter = DialogListAdapter(context, arrayOf("Scans", "Shipping", "Total"), intArrayOf(1, 0, -1)) { taps.add(it) }
        val parent = FrameLayout(context)
        // Icons are compared by constantState because getDrawable returns a new Drawable on each
        // call, while drawables of one resource share their constant state.
        val icon = { row: View -> row.findViewById<TextView>(R.id.titleText).compoundDrawablesRelative[0]?.constantState }
        val checked = context.getDrawable(R.drawable.ic_baseline_circle_checked)!!.constantState
        val unchecked = context.getDrawable(R.drawable.ic_baseline_circle)!!.constantState
        // A null convertView makes a fresh row each time, so a later getView shows the adapter's
        // stored state.
        val first = adapter.getView(0, null, parent)
        assertEquals(checked, icon(first))
        first.performClick()
        assertEquals(unchecked, icon(first))
        // The new state is kept for the row's next drawing.
        assertEquals(unchecked, icon(adapter.getView(0, null, parent)))
        val second = adapter.getView(1, null, parent)
        assertEquals(unchecked, icon(second))
        second.performClick()
        assertEquals(checked, icon(second))
        assertEquals(listOf(0, 1), taps)
        val last = adapter.getView(2, null, parent)
        assertEquals(null, icon(last))
        assertFalse(last.hasOnClickListeners())

        // Filtered, rows keep their item's state.
        adapter.filter.filter("sh")
        // The filter runs asynchronously, so the test waits for the count before it reads rows.
        until { adapter.count == 1 }
        val shipping = adapter.getView(0, null, parent)
        assertEquals(checked, icon(shipping))
        shipping.performClick()
        // The filtered row at position 0 reports 1, which is the item's index in the full list.
        assertEquals(listOf(0, 1, 1), taps)
        adapter.filter.filter("")
        until { adapter.count == 3 }
        // Shipping's second tap unchecked it again, so both rows show the unchecked icon.
        assertEquals(listOf(unchecked, unchecked), (0..1).map { icon(adapter.getView(it, null, parent)) })
    }
}
