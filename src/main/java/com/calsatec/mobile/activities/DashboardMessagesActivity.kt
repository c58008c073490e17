/*
 * initView attaches the adapter once, and each reloadData fetches the messages and replaces the
 * adapter's whole list with them.
 */
package com.calsatec.mobile.activities

import com.calsatec.mobile.R
import com.calsatec.mobile.adapters.DashboardMessagesAdapter
import com.calsatec.mobile.business.InformationBusiness
import com.calsatec.mobile.databinding.ActivityDashboardMessagesBinding
import com.calsatec.mobile.models.ProductMessage

/**
 * The product messages of the dashboard, in the order the server sends them.
 */
class DashboardMessagesActivity :
    BaseActivity<ActivityDashboardMessagesBinding>(ActivityDashboardMessagesBinding::inflate) {
    override var titleKey = R.string.view_messages

    private val adapter = DashboardMessagesAdapter()

    override fun initView() {
        super.initView()
        viewBinding.recyclerView.adapter = adapter
    }

    override fun reloadData() {
        InformationBusiness.getProductMessages(this) { isSuccess, response ->
            if (isSuccess) {
                // A failed fetch leaves the previous list on screen. The new result replaces the
                // old list rather than being merged into it.
                adapter.list = response!!.result as List<ProductMessage>
            }
        }
    }
}
