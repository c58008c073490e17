/*
 * Supplies a pager with one inflated location page per CMLocation; replacing locations refreshes
 * the pager, and each page view also serves as its own key object.
 */
package com.calsatec.mobile.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.models.CMLocation

class CMLocationPagerAdapter(private val mContext: BaseActivity<*>) : PagerAdapter() {
    /**
     * Refers only to the page built by the latest instantiateItem call, not to any particular
     * position.
     */
    var itemLocationInfo: ItemLocationInfoView? = null
    var locations: List<CMLocation> = emptyList()
        set(value) {
            field = value
            this.notifyDataSetChanged()
        }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)

    override fun getCount() = locations.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The layout's root must be an ItemLocationInfoView or this cast throws; the context is
        // set before showInfo uses it.
        itemLocationInfo = LayoutInflater.from(mContext).inflate(R.layout.layout_location_info, container, false) as ItemLocationInfoView
        itemLocationInfo!!.setMContext(mContext)
        itemLocationInfo!!.showInfo(locations[position])
        container.addView(itemLocationInfo)
        return itemLocationInfo!!
    }

    override fun isViewFromObject(view: View, obj: Any) = view === obj
}
