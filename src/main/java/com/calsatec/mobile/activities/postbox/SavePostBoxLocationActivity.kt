/*
 * initView reads the location from the intent and shows its name. reloadData asks for that
 * location's fees and rebuilds one row per fee. A tapped row builds an order request for that
 * location and fee and hands it to PostboxBusiness.orderProduct.
 */
package com.calsatec.mobile.activities.postbox

import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.business.PostboxBusiness
import com.calsatec.mobile.business.request.SaveClevverProductRequest
import com.calsatec.mobile.databinding.ActivitySavePostBoxLocationBinding
import com.calsatec.mobile.databinding.ItemRegisterPostboxBinding
import com.calsatec.mobile.models.CMLocation
import com.calsatec.mobile.models.PostboxFee

/**
 * Lists the postbox types of one location with their fees. Tapping one orders it.
 */
class SavePostBoxLocationActivity :
    BaseActivity<ActivitySavePostBoxLocationBinding>(ActivitySavePostBoxLocationBinding::inflate) {
    override var titleKey = R.string.select_postbox_type

    private var location: CMLocation? = null

    override fun initView() {
        super.initView()
        // Without the extra, location is null and both requests go out with a null location_id.
        location = intent.getParcelableExtra(EXTRA_POSTBOX_LOCATION)
        viewBinding.textLocation.text = location?.location_name
    }

    override fun reloadData() {
        val request = SaveClevverProductRequest()
        request.location_id = location?.id
        PostboxBusiness.getPostboxFees(this, request) { isSuccess, response ->
            if (isSuccess) {
                // Old rows are removed first, so a reload replaces them instead of adding
                // duplicates; a failed load keeps the old rows.
                viewBinding.listLayout.removeAllViews()
                (response!!.result as List<PostboxFee>).forEach { fee ->
                    val item = ItemRegisterPostboxBinding.inflate(layoutInflater, viewBinding.listLayout, true).root
                    // Postboxes are paid yearly, like legal addresses.
                    item.setData(fee, true)
                    // Each listener captures its own fee, so a tap orders the row's own postbox
                    // type.
                    item.setOnClickListener { orderPostbox(fee) }
                }
            }
        }
    }

    /**
     * On success the order goes on to the confirmation of products.
     */
    private fun orderPostbox(fee: PostboxFee) {
        // A fresh request is built for each tap. The fee's postbox_type becomes the tariff, while
        // the contract term and the type are fixed strings.
        val request = SaveClevverProductRequest()
        request.location_id = location?.id
        request.tariff = fee.postbox_type
        request.contract_term = "yearly"
        request.type = "postbox"
        PostboxBusiness.orderProduct(this, request)
    }

    companion object {
        const val EXTRA_POSTBOX_LOCATION = "com.calsatec.mobile.extras.EXTRA_POSTBOX_LOCATION"
    }
}
