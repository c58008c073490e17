/*
 * Feeds the mailbox's right drawer with a single section: one header bound with the translated
 * postboxes title, then one MenuRightItemViewHolder per CMPostBox. The list setter redraws
 * everything, and each row is given both the activity and this adapter.
 */
package com.calsatec.mobile.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter
import com.afollestad.sectionedrecyclerview.SectionedViewHolder
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.mailbox.MailboxActivity
import com.calsatec.mobile.databinding.ItemHeaderMenuLeftBinding
import com.calsatec.mobile.databinding.ItemMenuLeftBinding
import com.calsatec.mobile.models.CMPostBox
import com.calsatec.mobile.utils.LanguageUtil

/**
 * Right drawer of the mailbox: one "postboxes" header, then a row per postbox.
 */
class RightMenuPostboxesAdapter(private val mailboxActivity: MailboxActivity) :
    SectionedRecyclerViewAdapter<SectionedViewHolder>() {
    /**
     * Assigning replaces the postboxes and redraws every row.
     */
    var list: List<CMPostBox> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getSectionCount(): Int {
        return 1
    }

    override fun getItemCount(section: Int): Int {
        // Only section 0 exists, so the count is the size of the whole list.
        return list.size
    }

    /**
     * The title is read from LanguageUtil at every bind, so it shows whatever texts LanguageUtil
     * holds at that moment.
     */
    override fun onBindHeaderViewHolder(holder: SectionedViewHolder, section: Int, expanded: Boolean) {
        (holder as MenuRightViewHolder).setTitle(LanguageUtil.getString(R.string.postboxes), section)
    }

    override fun onBindFooterViewHolder(holder: SectionedViewHolder?, section: Int) {}

    /**
     * The cast holds because onCreateViewHolder makes a MenuRightItemViewHolder for every
     * non-header view type.
     */
    override fun onBindViewHolder(holder: SectionedViewHolder, section: Int, relativePosition: Int, absolutePosition: Int) {
        (holder as MenuRightItemViewHolder).postBox = list[relativePosition]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionedViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER) {
            MenuRightViewHolder(ItemHeaderMenuLeftBinding.inflate(inflater, parent, false))
        } else {
            MenuRightItemViewHolder(mailboxActivity, this, ItemMenuLeftBinding.inflate(inflater, parent, false))
        }
    }
}
