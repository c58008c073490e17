/*
 * One reusable row of the left menu: setItem draws an item's icon and title and remembers the
 * item, and the row-wide click listener set once in init dispatches on that remembered item's
 * type. Because the holder is recycled, a tap always acts on the item bound last.
 */
package com.calsatec.mobile.adapters

import android.content.Intent
import android.view.View
import com.afollestad.sectionedrecyclerview.SectionedViewHolder
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.activities.authentication.SignInActivity
import com.calsatec.mobile.activities.information.TermAndConditionActivity
import com.calsatec.mobile.activities.payment.PayPalActivity
import com.calsatec.mobile.activities.postbox.ListInterfacesActivity
import com.calsatec.mobile.activities.postbox.ListPostboxesActivity
import com.calsatec.mobile.constant.AcceptTermType
import com.calsatec.mobile.databinding.ItemMenuLeftBinding
import com.calsatec.mobile.utils.CMUserUtils
import com.calsatec.mobile.views.CMMenuItem

/**
 * Left menu row: icon and title. A tap opens the screen of the item's type; types without a
 * screen do nothing.
 */
class MenuItemViewHolder(private val activity: BaseActivity<*>, val viewBinding: ItemMenuLeftBinding) :
    SectionedViewHolder(viewBinding.root), View.OnClickListener {
    private var item: CMMenuItem? = null

    init {
        viewBinding.root.setOnClickListener(this)
    }

    fun setItem(item: CMMenuItem) {
        this.item = item
        viewBinding.iconImage.setImageResource(item.icon)
        viewBinding.tvTitle.text = item.title
    }

    override fun onClick(v: View?) {
        // A tap on a row not yet bound to an item does nothing.
        val type = item?.type ?: return
        when (type) {
            4 -> {
                // Type 1 of the PayPal screen pays the open balance.
                val intent = Intent(activity, PayPalActivity::class.java)
                intent.putExtra(PayPalActivity.EXTRA_PAYPAL_PAYMENT_TYPE, 1)
                // Types 4, 7 and 8 pass their menu type to the activity's two-argument
                // startActivity, while 11 and 15 use the plain one.
                activity.startActivity(intent, type)
            }
            7 -> activity.startActivity(Intent(activity, ListPostboxesActivity::class.java), type)
            8 -> activity.startActivity(Intent(activity, ListInterfacesActivity::class.java), type)
            11 -> {
                val intent = Intent(activity, TermAndConditionActivity::class.java)
                intent.putExtra(TermAndConditionActivity.ACCEPT_TERM, AcceptTermType.ViewTerm)
                activity.startActivity(intent)
            }
            15 -> {
                // Logout forgets the session and starts over at sign-in with a cleared task.
                CMUserUtils.clear()
                val intent = Intent(activity, SignInActivity::class.java)
                // CLEAR_TASK only takes effect together with NEW_TASK; together they remove the
                // signed-in screens, so Back cannot return to them.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                activity.startActivity(intent)
            }
        }
    }
}
