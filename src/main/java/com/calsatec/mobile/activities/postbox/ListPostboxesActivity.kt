/*
 * Shows a pager of locations above a list of the user's postboxes. reloadData fetches locations
 * only while none are held, then always fetches the postbox list, so later reloads refresh only
 * the postboxes. The previous and next buttons and the page listener keep locationIndex in step
 * with the pager. A RESULT_OK from a started screen is passed on to this screen's caller and
 * triggers a reload.
 */
package com.calsatec.mobile.activities.postbox

import android.app.Activity
import android.content.Intent

import androidx.viewpager.widget.ViewPager

import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.adapters.CMLocationPagerAdapter
import com.calsatec.mobile.business.PostboxBusiness
import com.calsatec.mobile.databinding.ActivityPostboxesBinding
import com.calsatec.mobile.extensions.isHidden
import com.calsatec.mobile.models.CMLocation
import com.calsatec.mobile.models.CMPostBox

class ListPostboxesActivity : BaseActivity<ActivityPostboxesBinding>(ActivityPostboxesBinding::inflate) {
    private var locations: List<CMLocation>? = null
    private val postboxAdapter = PostboxAdapter(this)
    /**
     * Index of the shown location page. The buttons step it before paging and take back the page
     * the pager clamps it to (no listener is called when the page stays); the page listener
     * resets it to the real position.
     */
    var locationIndex = 0

    override var titleKey = R.string.postboxes

    private var locationPagerAdapter = CMLocationPagerAdapter(this)

    override fun initView() {
        super.initView()
        viewBinding.recyclerView.adapter = postboxAdapter
        viewBinding.recyclerView.isNestedScrollingEnabled = false
        viewBinding.postBoxTypeViewPager.adapter = locationPagerAdapter
        viewBinding.buttonNext.setOnClickListener {
            // Example: with three locations and page 2 shown, next asks for 3. The pager stays on
            // 2 and the next line sets the index back to 2, so a later press of previous moves
            // back at once.
            viewBinding.postBoxTypeViewPager.setCurrentItem(++locationIndex, true)
            locationIndex = viewBinding.postBoxTypeViewPager.currentItem
        }
        viewBinding.buttonPrevious.setOnClickListener {
            viewBinding.postBoxTypeViewPager.setCurrentItem(--locationIndex, true)
            locationIndex = viewBinding.postBoxTypeViewPager.currentItem
        }
        viewBinding.postBoxTypeViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
                // During a drag or animated scroll, position is the leftmost page in view, so the
                // index follows the scroll as it moves.
                locationIndex = position
            }

            override fun onPageSelected(position: Int) {
                locationIndex = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    override fun reloadData() {
        // While the location fetch fails or returns nothing, every reload asks for locations
        // again.
        if (locations.isNullOrEmpty()) {
            PostboxBusiness.getLocationPostboxes(this) { isSuccess, response ->
                if (isSuccess) {
                    // A successful response is taken as non-null with a List<CMLocation> result.
                    locations = response!!.result as List<CMLocation>
                    locationPagerAdapter.locations = locations!!
                    viewBinding.locationLayout.isHidden = false
                }
                // Called whether or not the location fetch succeeded, so the postbox list loads
                // even without locations.
                callAPIGetUserPostboxList()
            }
        } else {
            callAPIGetUserPostboxList()
        }
    }

    private fun callAPIGetUserPostboxList() {
        PostboxBusiness.getListUserPostboxes(this) { isSuccess, response ->
            if (isSuccess) {
                // If the result is not a list, the lambda returns early and the adapter keeps its
                // previous list.
                postboxAdapter.list = response!!.result as? List<CMPostBox> ?: return@getListUserPostboxes
            }
        }
    }

    override fun activityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        // The requestCode is ignored, and only RESULT_OK causes a reload.
        when (resultCode) {
            Activity.RESULT_OK -> {
                setResult(Activity.RESULT_OK)
                reloadData()
            }
        }
    }
}
