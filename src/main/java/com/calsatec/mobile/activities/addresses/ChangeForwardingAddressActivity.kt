/*
 * initView marks the address passed in as selected, reloadData fills the adapter, and onClick maps
 * the tapped row back to its address by adapter position.
 */
package com.calsatec.mobile.activities.addresses

import android.content.Intent
import android.view.View
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.adapters.ChangeForwardingAddressAdapter
import com.calsatec.mobile.business.UserSettingBusiness
import com.calsatec.mobile.databinding.ActivityChangeForwardingAddressBinding
import com.calsatec.mobile.models.UserAddress

/**
 * Lists the customer's shipping addresses with the current one checked. A tap returns the tapped
 * address under EXTRA_USER_ADDRESS; leaving without a tap returns nothing.
 */
class ChangeForwardingAddressActivity :
    BaseActivity<ActivityChangeForwardingAddressBinding>(ActivityChangeForwardingAddressBinding::inflate) {
    override var titleKey = R.string.shipping_to

    private val adapter = ChangeForwardingAddressAdapter()

    override fun initView() {
        super.initView()
        adapter.selectedAddress = intent.getParcelableExtra(EXTRA_USER_ADDRESS)
        viewBinding.recyclerView.adapter = adapter
    }

    override fun reloadData() {
        UserSettingBusiness.getListShippingAddress(this) { isSuccess, response ->
            if (isSuccess) {
                adapter.data = response!!.result as List<UserAddress>
                // The list is replaced whole and every row is redrawn; a failed load keeps the old
                // rows.
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * A tapped row (wired in its layout) returns its address.
     */
    override fun onClick(v: View?) {
        // v must be a direct child of recyclerView, so that its adapter position indexes
        // adapter.data.
        val address = adapter.data[viewBinding.recyclerView.getChildAdapterPosition(v!!)]
        setResult(RESULT_OK, Intent().putExtra(EXTRA_USER_ADDRESS, address))
        finish()
    }
}
