/*
 * Collects a drawn signature to confirm a term, using the term type read from the launching intent
 * in initView. Confirm shows a dialog while the pad is empty. Otherwise it sends the type, a
 * confirm flag of 1 and the pad's bitmap as Base64 through PostboxBusiness.saveTerm, and returns
 * RESULT_OK and closes only when the call succeeds. Clear wipes the pad.
 */
package com.calsatec.mobile.activities.postbox

import android.app.Activity
import android.view.View

import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.activities.information.TermAndConditionActivity
import com.calsatec.mobile.business.PostboxBusiness
import com.calsatec.mobile.business.request.SaveTermStatusRequest
import com.calsatec.mobile.databinding.ActivityGetSignatureBinding
import com.calsatec.mobile.utils.CMDialogUtil
import com.calsatec.mobile.utils.UIUtils

class GetSignatureActivity : BaseActivity<ActivityGetSignatureBinding>(ActivityGetSignatureBinding::inflate) {
    private var acceptTermType: String? = null

    override var titleKey = R.string.get_signature

    override fun initView() {
        super.initView()
        // Null when the intent or the extra is absent; that null is then sent as the request type
        // unchanged.
        acceptTermType = intent?.extras?.getString(TermAndConditionActivity.EXTRA_TERM_ITEM)
    }

    private fun acceptTerm(type: String?) {
        val request =
            SaveTermStatusRequest().apply {
                confirm_flag = 1
                this.type = type
                // The bitmap is read when confirm is pressed, so it holds the strokes drawn up to
                // that moment.
                this.signature = UIUtils.encodeToBase64(viewBinding.signaturePad.getTransparentSignatureBitmap(true))
            }
        // On failure nothing is done here: the screen stays open with the signature kept, so
        // confirm can be pressed again.
        PostboxBusiness.saveTerm(this, request) { isSuccess, _ ->
            if (isSuccess) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.buttonConfirm ->
                if (viewBinding.signaturePad.isEmpty) {
                    CMDialogUtil.showSimpleDialog(this, R.string.msg_ask_sign_off)
                } else {
                    acceptTerm(acceptTermType)
                }

            R.id.buttonClear -> {
                viewBinding.signaturePad.clear()
            }
        }
    }
}
