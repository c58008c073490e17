/*
 * Feeds the dashboard's sectioned list: the activity hands in active products, category results
 * and the available products of a chosen category, and getItemCount decides how many rows each
 * section gets. Sections 1 and 2 never show rows together, because both counts hinge on whether
 * availableItems is null. Every row is a DashboardItemViewHolder, and headers are bare views.
 */
package com.calsatec.mobile.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter
import com.afollestad.sectionedrecyclerview.SectionedViewHolder
import com.calsatec.mobile.activities.DashboardActivity
import com.calsatec.mobile.databinding.ItemClevverProductBinding
import com.calsatec.mobile.models.CMProduct
import com.calsatec.mobile.models.DashboardResults

/**
 * Section 0 holds the active products, section 1 the product categories while no category is
 * chosen (available products are null), section 2 the available products of the chosen category.
 * Headers carry no title. The setters do not redraw; the activity notifies.
 */
class DashboardAdapter(private val activity: DashboardActivity) :
    SectionedRecyclerViewAdapter<SectionedViewHolder>() {
    private var activeItems: Array<CMProduct> = emptyArray()
    private var availableItems: Array<CMProduct>? = null
    private var results: List<DashboardResults> = emptyList()

    fun setClevverProducts(results: List<DashboardResults>) {
        this.results = results
    }

    fun setActiveProducts(products: Array<CMProduct>) {
        activeItems = products
    }

    fun setAvailableProducts(products: Array<CMProduct>?) {
        availableItems = products
    }

    override fun getSectionCount(): Int {
        return 3
    }

    override fun getItemCount(section: Int): Int {
        return when (section) {
            0 -> activeItems.size
            // Example: with 4 results and availableItems null, section 1 has 4 rows and section 2
            // none; once an array of 3 is set, section 1 has 0 and section 2 has 3. An empty array
            // also hides section 1.
            1 -> if (availableItems == null) results.size else 0
            else -> availableItems?.size ?: 0
        }
    }

    override fun onBindHeaderViewHolder(holder: SectionedViewHolder, section: Int, expanded: Boolean) {}

    override fun onBindFooterViewHolder(holder: SectionedViewHolder?, section: Int) {}

    override fun onBindViewHolder(holder: SectionedViewHolder, section: Int, relativePosition: Int, absolutePosition: Int) {
        val viewHolder = holder as DashboardItemViewHolder
        // The section travels with the data because sections 0 and 2 both hand the holder a
        // product.
        viewHolder.section = section
        when (section) {
            0 -> viewHolder.product = activeItems[relativePosition]
            1 -> viewHolder.dashboardResults = results[relativePosition]
            else -> viewHolder.product = availableItems!![relativePosition]
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionedViewHolder {
        return if (viewType == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER) {
            // A plain View without content, which is why onBindHeaderViewHolder has nothing to
            // fill.
            object : SectionedViewHolder(View(parent.context)) {}
        } else {
            DashboardItemViewHolder(activity, ItemClevverProductBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }
}
