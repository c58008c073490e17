/*
 * Binds one consent row in ConfirmationProductsActivity's sectioned list and handles taps on it.
 * Assigning term draws the check icon, reports the privacy and terms flags to the activity, and
 * moves the linked phrase from the confirmation text onto a separate view button. A tap toggles
 * confirmed_flag, then records the choice in the activity, saves it through PostboxBusiness, or
 * opens TermAndConditionActivity when a contract template is present.
 */
package com.calsatec.mobile.adapters

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.afollestad.sectionedrecyclerview.SectionedViewHolder
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.authentication.ConfirmationProductsActivity
import com.calsatec.mobile.activities.information.TermAndConditionActivity
import com.calsatec.mobile.business.PostboxBusiness
import com.calsatec.mobile.business.request.SaveTermStatusRequest
import com.calsatec.mobile.constant.AcceptTermType
import com.calsatec.mobile.extensions.isHidden
import com.calsatec.mobile.extensions.setImage
import com.calsatec.mobile.models.AcceptTerm

@SuppressLint("SetTextI18n")
internal class AcceptTermHolder(val activity: ConfirmationProductsActivity, mView: View) : SectionedViewHolder(mView) {
    private val buttonAcceptTerm: TextView = mView.findViewById(R.id.buttonAcceptTerm)
    private val buttonViewTerm: TextView = mView.findViewById(R.id.buttonViewTerm)

    /**
     * Expects a non-null term with type and confirmed_text set; every part of the row is rewritten
     * on each assignment because holders are reused for other rows.
     */
    var term: AcceptTerm? = null
        set(value) {
            field = value
            // Hidden by default and shown again only for the two linked types, so a reused holder
            // does not keep an earlier row's link.
            buttonViewTerm.isHidden = true
            val isAccept = value?.confirmed_flag == 1
            buttonAcceptTerm.setImage(if (isAccept) R.drawable.ic_baseline_circle_checked else R.drawable.ic_baseline_circle)

            when (field!!.type) {
                "privacy_flag" -> {
                    activity.setAcceptDataPrivacy(isAccept)
                }
                "term_condition_flag" -> {
                    activity.setAcceptTerm(isAccept)
                }
            }
            var confirmText = value!!.confirmed_text!!
            when (AcceptTermType(value.type!!)) {
                AcceptTermType.TermAndCondition -> {
                    confirmText = confirmText.replace(" terms and conditions", "")
                    buttonViewTerm.isHidden = false
                    buttonViewTerm.text = "terms and conditions"
                    buttonViewTerm.setOnClickListener {
                        val intentTermAndCondition = Intent(activity, TermAndConditionActivity::class.java)
                        intentTermAndCondition.putExtra(TermAndConditionActivity.ACCEPT_TERM, AcceptTermType.ViewTerm)
                        activity.startActivity(intentTermAndCondition)
                    }
                }
                AcceptTermType.ViewPrivacy -> {
                    confirmText = confirmText.replace(" data privacy policy", "")
                    buttonViewTerm.isHidden = false
                    buttonViewTerm.text = "data privacy policy"
                    buttonViewTerm.setOnClickListener {
                        val intentTermAndCondition = Intent(activity, TermAndConditionActivity::class.java)
                        intentTermAndCondition.putExtra(TermAndConditionActivity.ACCEPT_TERM, AcceptTermType.ViewPrivacy)
                        activity.startActivity(intentTermAndCondition)
                    }
                }
                else -> {}
            }
            buttonAcceptTerm.text = confirmText
            // Only Contract rows get a top margin; the other branch resets it to zero so a
            // recycled holder does not keep it.
            if (value.type == AcceptTermType.Contract.value) {
                val params = buttonAcceptTerm.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(0, activity.resources.getDimensionPixelSize(R.dimen.spacing_16dp), 0, 0)
            } else {
                (buttonAcceptTerm.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, 0)
            }
        }

    init {
        buttonAcceptTerm.setOnClickListener {
            // The toggle comes first, so the icon and the branch below use the new value: 1
            // becomes 0, anything else becomes 1.
            term!!.confirmed_flag = if (term?.confirmed_flag == 1) 0 else 1
            val isAccept = term?.confirmed_flag == 1
            buttonAcceptTerm.setImage(if (isAccept) R.drawable.ic_baseline_circle_checked else R.drawable.ic_baseline_circle)
            // Unchecking, or accepting a term without a contract_template, records the value at
            // once; accepting a term that has a template opens TermAndConditionActivity with the
            // term attached instead.
            if (term?.contract_template == null || !isAccept) {
                acceptTerm(term!!.type!!, term!!.confirmed_flag!!)
            } else {
                val intentTermAndCondition = Intent(activity, TermAndConditionActivity::class.java)
                intentTermAndCondition.putExtra(TermAndConditionActivity.ACCEPT_TERM, AcceptTermType.TermAndCondition)
                intentTermAndCondition.putExtra(TermAndConditionActivity.EXTRA_TERM_ITEM, term)
                activity.startActivity(intentTermAndCondition, 1309)
            }
        }
    }

    /**
     * The two flag types live only in the activity and are redrawn locally; every other type goes
     * to the server, and the list reloads only when the save succeeds.
     */
    private fun acceptTerm(type: String, confirm: Int) {
        if (type != "privacy_flag" && type != "term_condition_flag") {
            val request = SaveTermStatusRequest(type, confirm)
            PostboxBusiness.saveTerm(activity, request) { success, _ ->
                if (success) {
                    activity.setReloadAcceptTerm(true)
                    activity.reloadData()
                }
            }
        } else {
            (type == "privacy_flag").let {
                if (it) {
                    activity.setAcceptDataPrivacy(confirm == 1)
                } else if (type == "term_condition_flag") {
                    activity.setAcceptTerm(confirm == 1)
                }
                // Rebinds every row, so the term setter runs again with the new flags.
                activity.viewBinding.recyclerView.adapter!!.notifyDataSetChanged()
            }
        }
    }
}
