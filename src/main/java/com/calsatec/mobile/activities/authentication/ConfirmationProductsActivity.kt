/*
 * setAcceptDataPrivacy and setAcceptTerm are the only writers of the two accept flags, and each
 * one recomputes the continue button. A RESULT_OK return turns on isReloadAcceptTerm, so the next
 * load writes those flags into the fresh terms before the list is redrawn. Continue fetches the
 * pre-payment and opens PrePaymentActivity with it and the current processType.
 */
package com.calsatec.mobile.activities.authentication

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter
import com.afollestad.sectionedrecyclerview.SectionedViewHolder
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.activities.payment.PrePaymentActivity
import com.calsatec.mobile.adapters.AcceptTermHolder
import com.calsatec.mobile.business.PostboxBusiness
import com.calsatec.mobile.databinding.ActivityConfirmationProductsBinding
import com.calsatec.mobile.models.AcceptTerm
import com.calsatec.mobile.models.PrePayment

/**
 * Lists the terms of the ordered products. The privacy and terms ticks are kept here; once both
 * are given, continue pays for the order.
 */
class ConfirmationProductsActivity :
    BaseActivity<ActivityConfirmationProductsBinding>(ActivityConfirmationProductsBinding::inflate) {
    override var titleKey = R.string.terms_and_conditions

    /**
     * The adapter reads this list on every bind, so replacing it must be followed by
     * notifyDataSetChanged.
     */
    private var terms: List<AcceptTerm> = emptyList()
    private var isAcceptDataPrivacy = false
    private var isAcceptTerm = false
    private var isReloadAcceptTerm = false

    override fun initView() {
        super.initView()
        viewBinding.recyclerView.adapter = AcceptTermAdapter()
    }

    fun setAcceptDataPrivacy(isAccept: Boolean) {
        isAcceptDataPrivacy = isAccept
        // Continue is enabled exactly when both flags are true. Either setter recomputes it, so
        // the order in which the ticks are given does not matter.
        viewBinding.buttonContinue.isEnabled = isAcceptDataPrivacy && isAcceptTerm
    }

    fun setAcceptTerm(isAccept: Boolean) {
        isAcceptTerm = isAccept
        viewBinding.buttonContinue.isEnabled = isAcceptDataPrivacy && isAcceptTerm
    }

    /**
     * True makes the next load keep the privacy and terms ticks given here, which the server does
     * not store.
     */
    fun setReloadAcceptTerm(isReload: Boolean) {
        isReloadAcceptTerm = isReload
    }

    override fun reloadData() {
        PostboxBusiness.getListAcceptTerms(this) { isSuccess, response ->
            if (isSuccess) {
                val list = response!!.result as List<AcceptTerm>
                // The override applies to one load only. The privacy_flag and term_condition_flag
                // rows get 1 or 0 from the flags, other types are left untouched, and the flag is
                // cleared so that a later plain load shows the server's values.
                if (isReloadAcceptTerm) {
                    list.forEach {
                        when (it.type) {
                            "privacy_flag" -> it.confirmed_flag = if (isAcceptDataPrivacy) 1 else 0
                            "term_condition_flag" -> it.confirmed_flag = if (isAcceptTerm) 1 else 0
                        }
                    }
                    isReloadAcceptTerm = false
                }
                terms = list
                viewBinding.recyclerView.adapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * A signed term (request 1309) was saved by the server, so the list is loaded again.
     */
    override fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any RESULT_OK reloads, whatever the request code; any other result leaves the list as it
        // is.
        if (resultCode == RESULT_OK) {
            setReloadAcceptTerm(true)
            reloadData()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Nothing opens until getPrePayment succeeds. This screen is not finished, so back
            // returns to it with its ticks kept.
            R.id.buttonContinue -> PostboxBusiness.getPrePayment(this) { isSuccess, response ->
                if (isSuccess) {
                    val intent = Intent(this, PrePaymentActivity::class.java)
                    intent.putExtra(PrePaymentActivity.EXTRA_PREPAYMENT_DETAIL, response!!.result as PrePayment)
                    intent.putExtra(EXTRA_PROCESS_TYPE, processType)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * One section of AcceptTermHolder rows. Its header is an empty row.
     */
    private inner class AcceptTermAdapter : SectionedRecyclerViewAdapter<SectionedViewHolder>() {
        /**
         * A single section holds all the terms, so relativePosition indexes terms directly.
         */
        override fun getSectionCount() = 1

        override fun getItemCount(section: Int) = terms.size

        override fun onBindHeaderViewHolder(holder: SectionedViewHolder, section: Int, expanded: Boolean) {}

        override fun onBindFooterViewHolder(holder: SectionedViewHolder?, section: Int) {}

        override fun onBindViewHolder(holder: SectionedViewHolder, section: Int, relativePosition: Int, absolutePosition: Int) {
            (holder as AcceptTermHolder).term = terms[relativePosition]
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionedViewHolder {
            // The header gets a bare View with no content. Every other view type gets an
            // AcceptTermHolder over item_accept_term, which is what onBindViewHolder casts to.
            if (viewType == VIEW_TYPE_HEADER) {
                return object : SectionedViewHolder(View(parent.context)) {}
            }
            val view = layoutInflater.inflate(R.layout.item_accept_term, parent, false)
            // The holder is given this activity, which owns the accept flags.
            return AcceptTermHolder(this@ConfirmationProductsActivity, view)
        }
    }
}
