/*
 * The root of the binding is the DrawerLayout, exposed as mDrawerLayout. initView sets up the left
 * menu with this activity, attaches the postbox adapter on the right and makes the toolbar button
 * toggle the left drawer. reloadData replaces the right drawer's postbox list, and
 * setSelectedPostbox stores the choice and then reloads.
 */
package com.calsatec.mobile.activities.mailbox

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.adapters.RightMenuPostboxesAdapter
import com.calsatec.mobile.business.PostboxBusiness
import com.calsatec.mobile.databinding.ActivityMailboxBinding
import com.calsatec.mobile.models.CMPostBox

/**
 * The mailbox screen. Its left drawer holds the app menu and its right (END) drawer the user's
 * postboxes.
 */
class MailboxActivity : BaseActivity<ActivityMailboxBinding>(ActivityMailboxBinding::inflate) {
    override var titleKey = R.string.mailbox

    val mDrawerLayout: DrawerLayout
        get() = viewBinding.root

    private lateinit var rightMenuAdapter: RightMenuPostboxesAdapter

    /**
     * The postbox picked in the right drawer. Null means none is picked.
     */
    private var selectedPostbox: CMPostBox? = null

    fun setSelectedPostbox(postbox: CMPostBox?) {
        selectedPostbox = postbox
        reloadData()
    }

    override fun initView() {
        super.initView()
        viewBinding.leftMenu.root.setup(this)
        // rightMenuAdapter is lateinit and assigned only here, so reloadData must not run before
        // initView.
        rightMenuAdapter = RightMenuPostboxesAdapter(this)
        viewBinding.rightMenuRecyclerView.adapter = rightMenuAdapter
        // The mailbox is a root screen, so the toolbar button opens the menu instead of closing.
        getBackButton()?.setOnClickListener { showAndHideMenu() }
    }

    override fun showAndHideMenu() {
        // Only the START drawer is toggled, closing it when open and opening it otherwise; the END
        // drawer is left as it is.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START)
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START)
        }
    }

    override fun reloadData() {
        PostboxBusiness.getListUserPostboxes(this) { isSuccess, response ->
            if (isSuccess) {
                rightMenuAdapter.list = response!!.result as List<CMPostBox>
            }
        }
    }
}
