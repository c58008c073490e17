/*
 * Binds one postbox row in the right-hand drawer of MailboxActivity. Assigning postBox fills the
 * title and the new-item badge. A tap closes the drawer, passes this postbox to the activity as
 * the selection and redraws the whole adapter, so every row can reflect the new selection.
 */
package com.calsatec.mobile.adapters

import android.view.Gravity
import android.view.View
import com.afollestad.sectionedrecyclerview.SectionedViewHolder
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.mailbox.MailboxActivity
import com.calsatec.mobile.databinding.ItemMenuLeftBinding
import com.calsatec.mobile.extensions.isHidden
import com.calsatec.mobile.extensions.setRounded
import com.calsatec.mobile.models.CMPostBox

internal class MenuRightItemViewHolder(private val mailboxActivity: MailboxActivity, private val adapter: RightMenuPostboxesAdapter, val viewBinding: ItemMenuLeftBinding) : SectionedViewHolder(viewBinding.root), View.OnClickListener {
    var postBox: CMPostBox? = null
    set(value) {
        field = value
        // Callers must assign a non-null postbox; the field is stored first and then the assertion
        // throws on null.
        value!!
        // An id of 0 shows the name alone; a non-zero or null id adds the location. For example,
        // id 7, name "Main" and location "Berlin" give "Main - Berlin".
        val title = value.postbox_id?.let {
            if (it == 0)
                value.postbox_name
            else
                value.postbox_name + " - " + value.location_name
        } ?: value.postbox_name + " - " + value.location_name
        viewBinding.tvTitle.text = title

        // The badge appears only for a count above zero. INVISIBLE rather than GONE keeps its
        // layout space for rows with no new items.
        if (value.number_new_item != null && value.number_new_item!! > 0) {
            viewBinding.badgeText.visibility = View.VISIBLE
            viewBinding.badgeText.text = value.number_new_item.toString()
            val cornerRadius = mailboxActivity.resources.getDimension(R.dimen.spacing_12dp)
            viewBinding.badgeText.setRounded(cornerRadius, 0, R.color.transparent, R.color.button_customs_red)
        } else viewBinding.badgeText.visibility = View.INVISIBLE
    }

    init {
        viewBinding.root.setOnClickListener(this)
        // Every row of this kind hides the icon area.
        viewBinding.iconLayout.isHidden = true
    }

    override fun onClick(v: View) {
        mailboxActivity.mDrawerLayout.closeDrawer(Gravity.END)
        mailboxActivity.setSelectedPostbox(postBox)
        adapter.notifyDataSetChanged()
    }
}
