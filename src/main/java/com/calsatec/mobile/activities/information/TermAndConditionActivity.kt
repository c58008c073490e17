/*
 * initView takes the mode from the ACCEPT_TERM extra. Only TermAndCondition mode reads a term,
 * shows its contract and reveals the sign button. reloadData fetches text only when there is no
 * term. Signing goes through GetSignatureActivity, and its RESULT_OK is passed on to the caller.
 */
package com.calsatec.mobile.activities.information

import android.content.Intent
import android.view.View
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.activities.postbox.GetSignatureActivity
import com.calsatec.mobile.business.InformationBusiness
import com.calsatec.mobile.constant.AcceptTermType
import com.calsatec.mobile.databinding.ActivityTermAndConditionBinding
import com.calsatec.mobile.extensions.isHidden
import com.calsatec.mobile.models.AcceptTerm

/**
 * Shows the terms and conditions or the data privacy policy. With a term to accept it shows the
 * term's contract instead, and signing it returns RESULT_OK.
 */
class TermAndConditionActivity :
    BaseActivity<ActivityTermAndConditionBinding>(ActivityTermAndConditionBinding::inflate) {
    override var titleKey = R.string.terms_and_conditions

    private var acceptTermType = AcceptTermType.ViewTerm
    private var term: AcceptTerm? = null

    override fun initView() {
        super.initView()
        // Without the extra, as from the left menu, the terms and conditions are shown.
        acceptTermType = intent.getSerializableExtra(ACCEPT_TERM) as? AcceptTermType ?: AcceptTermType.ViewTerm
        if (acceptTermType == AcceptTermType.TermAndCondition) {
            term = intent.getParcelableExtra(EXTRA_TERM_ITEM)
            viewBinding.textContent.text = term?.contract_template
        }
        // The sign button appears only in TermAndCondition mode with a term extra present. Without
        // that extra the button stays hidden and reloadData falls back to loading text.
        viewBinding.buttonSign.isHidden = term == null
    }

    override fun reloadData() {
        if (term == null) {
            // For example, ViewPrivacy loads "privacy", while ViewTerm, and TermAndCondition
            // without a term, load "term".
            val type = if (acceptTermType == AcceptTermType.ViewPrivacy) "privacy" else "term"
            InformationBusiness.getTermContent(this, type) { isSuccess, response ->
                if (isSuccess) {
                    viewBinding.textContent.text = response!!.result as String
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.buttonSign -> {
                val intent = Intent(this, GetSignatureActivity::class.java)
                intent.putExtra(EXTRA_TERM_ITEM, term!!.type)
                startActivity(intent, 1)
            }
        }
    }

    /**
     * The signed term is saved, so RESULT_OK goes on to the term list.
     */
    override fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any RESULT_OK, whatever the request, closes this screen with RESULT_OK; other results
        // leave it open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    companion object {
        const val ACCEPT_TERM = "com.calsatec.mobile.extras.ACCEPT_TERM"
        const val EXTRA_TERM_ITEM = "com.calsatec.mobile.extras.EXTRA_TERM_ITEM"
    }
}
