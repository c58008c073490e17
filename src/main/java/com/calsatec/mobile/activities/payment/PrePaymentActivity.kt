/*
 * Shows a prepayment breakdown for the PrePayment passed in the launching intent and lets the user
 * pay it by card, PayPal or bank transfer. initView reads the PrePayment and attaches the list
 * adapter, and reloadData fetches the customer's settings; only then does showPayment build the
 * rows and set totalAmount, which the pay button forwards to the card or PayPal screen. Results
 * come back through activityResult. For trigger type 5 it polls the Adyen status in checkPayment
 * and then submits the product confirmation, while other trigger types return RESULT_OK and close.
 * isPaymentProcessing and progressDialog are switched on and off together across these delayed
 * steps.
 */
package com.calsatec.mobile.activities.payment

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.adapters.ItemPrepayment
import com.calsatec.mobile.adapters.PrepaymentAdapter
import com.calsatec.mobile.business.CheckAdYenPayment
import com.calsatec.mobile.business.PostboxBusiness
import com.calsatec.mobile.business.UserSettingBusiness
import com.calsatec.mobile.constant.SetupProcessType
import com.calsatec.mobile.databinding.ActivityPrePaymentBinding
import com.calsatec.mobile.extensions.isHidden
import com.calsatec.mobile.extensions.textKey
import com.calsatec.mobile.models.CustomerInfo
import com.calsatec.mobile.models.PrePayment
import com.calsatec.mobile.utils.CMCommonUtils
import com.calsatec.mobile.utils.CMDialogUtil
import com.calsatec.mobile.utils.LanguageUtil
import com.calsatec.mobile.views.CMLoadingView

class PrePaymentActivity : BaseActivity<ActivityPrePaymentBinding>(ActivityPrePaymentBinding::inflate) {
    private lateinit var payment: PrePayment
    private lateinit var prepaymentAdapter: PrepaymentAdapter
    private lateinit var userInfo: CustomerInfo
    private lateinit var progressDialog: CMLoadingView
    /**
     * The order of this array defines the selectedMethod codes handled in onClick: 0 is card, 1 is
     * PayPal and 2 is bank transfer.
     */
    private val methods = arrayOf(
        LanguageUtil.getString(R.string.all_credit_card),
        LanguageUtil.getString(R.string.paypal),
        LanguageUtil.getString(R.string.bank_transfer)
    )
    /**
     * Starts at 0 to match the button text set from methods.first() in initView.
     */
    private var selectedMethod = 0
    /**
     * Filled by showPayment, so it stays 0.0 until the user information has loaded.
     */
    private var totalAmount = 0.0
    /**
     * Counts Adyen status checks from 1; checkPayment stops polling at 3, so at most two checks
     * run.
     */
    var checkIndex = 1

    override var titleKey = R.string.title_prepayment

    override fun initView() {
        super.initView()
        // The PrePayment extra is required; both non-null assertions throw if the launching intent
        // lacks it.
        payment = intent.extras!!.getParcelable(EXTRA_PREPAYMENT_DETAIL)!!

        progressDialog = CMLoadingView(this)

        // The adapter is attached empty and only gets rows once reloadData succeeds and
        // showPayment runs.
        prepaymentAdapter = PrepaymentAdapter()
        viewBinding.recyclerView.adapter = prepaymentAdapter

        viewBinding.makePaymenButton.textKey = R.string.make_payment
        viewBinding.btnSelectCreditCard.text = methods.first()

        setLanguageText()
    }

    override fun reloadData() {
        // userInfo is only assigned on success; on failure nothing is shown and totalAmount keeps
        // its previous value.
        UserSettingBusiness.getUserInformation(this) { success, result ->
            if (success) {
                userInfo = result!!.result as CustomerInfo
                showPayment()
            }
        }
    }

    private fun setLanguageText() {
        viewBinding.textHeader.textKey = R.string.msg_prepayment_header
        viewBinding.titleShowCcyText.textKey = R.string.other_currency
        viewBinding.titleBalanceText.textKey = R.string.balance
        viewBinding.titleSelectPaymentText.textKey = R.string.pre_select_method

        // Trigger types 1 and 2 get their own note; type 5 hides the note and replaces the header;
        // any other type leaves noteText as the layout defines it.
        when (payment.trigger_type) {
            1 -> viewBinding.noteText.textKey = R.string.msg_prepayment_scan_note
            2 -> viewBinding.noteText.textKey = R.string.msg_prepayment_shipping_note
            5 -> {
                viewBinding.noteText.isHidden = true
                viewBinding.textHeader.textKey = R.string.your_payment_calculation
            }
        }
    }

    private fun showPayment() {
        // Stays 0.0 for trigger types 4 and 5, since only the else branch reads the estimated
        // cost.
        var estimatedCost = 0.0
        val open_balance_due = payment.open_balance_due
        val open_balance_this_month = payment.open_balance_this_month
        // The total balance is used as-is for types 4 and 5; the else branch overwrites it with a
        // computed sum.
        totalAmount = payment.total_balance
        val other_prepayment_cost = payment.other_prepayment_cost

        val decimalSeparator = userInfo.customer!!.decimal_separator
        val currencyRate = userInfo.currency!!.currency_rate
        val currencySign = userInfo.currency!!.currency_sign

        val listRequirePayment = ArrayList<ItemPrepayment>()
        // Every row shows two amounts: one in euros, and one converted with the customer's
        // currency rate and currency sign. Both use the customer's decimal separator.
        when (payment.trigger_type) {
            4 -> {
                // Require payment
                val itemRequirePayment = ItemPrepayment(R.string.pre_require_payment)
                itemRequirePayment.amount = CMCommonUtils.formatCurrency(
                    totalAmount,
                    currencySign = "€",
                    decimalSeparator = decimalSeparator
                )
                itemRequirePayment.otherAmount =
                    CMCommonUtils.formatCurrency(totalAmount, currencyRate, currencySign, decimalSeparator)
                listRequirePayment.add(itemRequirePayment)
            }

            5 -> {
                // Product payment
                var itemPayment = ItemPrepayment(R.string.product_payment)
                itemPayment.amount = CMCommonUtils.formatCurrency(
                    payment.total_balance,
                    currencySign = "€",
                    decimalSeparator = decimalSeparator
                )
                itemPayment.otherAmount =
                    CMCommonUtils.formatCurrency(payment.total_balance, currencyRate, currencySign, decimalSeparator)
                listRequirePayment.add(itemPayment)

                itemPayment = ItemPrepayment(R.string.pre_require_payment)
                itemPayment.amount = CMCommonUtils.formatCurrency(
                    totalAmount,
                    currencySign = "€",
                    decimalSeparator = decimalSeparator
                )
                itemPayment.otherAmount =
                    CMCommonUtils.formatCurrency(totalAmount, currencyRate, currencySign, decimalSeparator)
                listRequirePayment.add(itemPayment)
            }

            else -> {
                // Current activity
                estimatedCost = payment.estimated_cost
                // Sum of the four shown parts. For example, due 10, this month 5, other 3 and
                // estimate 2 gives 20, which then appears in both the required-payment row and the
                // deposit row.
                totalAmount = open_balance_due + open_balance_this_month +
                        payment.other_prepayment_cost + estimatedCost
                // Trigger type 2 swaps the current-activity and other-requirement labels for their
                // estimate variants; the amounts stay the same.
                val pre_current_activity = if (payment.trigger_type == 2)
                    R.string.pre_current_activity_est else R.string.pre_current_activity
                val pre_other_require = if (payment.trigger_type == 2)
                    R.string.pre_other_require_est else R.string.pre_other_require
                var itemPayment = ItemPrepayment(R.string.pre_your_open_balance_due)
                itemPayment.amount = CMCommonUtils.formatCurrency(
                    open_balance_due,
                    currencySign = "€",
                    decimalSeparator = decimalSeparator
                )
                itemPayment.otherAmount =
                    CMCommonUtils.formatCurrency(open_balance_due, currencyRate, currencySign, decimalSeparator)
                listRequirePayment.add(itemPayment)

                itemPayment = ItemPrepayment(R.string.pre_current_balance_month)
                itemPayment.amount = CMCommonUtils.formatCurrency(
                    open_balance_this_month,
                    currencySign = "€",
                    decimalSeparator = decimalSeparator
                )
                itemPayment.otherAmount =
                    CMCommonUtils.formatCurrency(
                        open_balance_this_month,
                        currencyRate,
                        currencySign,
                        decimalSeparator
                    )
                listRequirePayment.add(itemPayment)

                itemPayment = ItemPrepayment(pre_current_activity)
                itemPayment.amount = CMCommonUtils.formatCurrency(
                    estimatedCost,
                    currencySign = "€",
                    decimalSeparator = decimalSeparator
                )
                itemPayment.otherAmount =
                    CMCommonUtils.formatCurrency(estimatedCost, currencyRate, currencySign, decimalSeparator)
                listRequirePayment.add(itemPayment)

                itemPayment = ItemPrepayment(pre_other_require)
                itemPayment.amount = CMCommonUtils.formatCurrency(
                    other_prepayment_cost,
                    currencySign = "€",
                    decimalSeparator = decimalSeparator
                )
                itemPayment.otherAmount =
                    CMCommonUtils.formatCurrency(
                        other_prepayment_cost,
                        currencyRate,
                        currencySign,
                        decimalSeparator
                    )
                listRequirePayment.add(itemPayment)

                itemPayment = ItemPrepayment(R.string.pre_require_payment)
                itemPayment.amount = CMCommonUtils.formatCurrency(
                    totalAmount,
                    currencySign = "€",
                    decimalSeparator = decimalSeparator
                )
                itemPayment.otherAmount =
                    CMCommonUtils.formatCurrency(totalAmount, currencyRate, currencySign, decimalSeparator)
                listRequirePayment.add(itemPayment)

                itemPayment = ItemPrepayment(R.string.pre_make_deposit_payment)
                itemPayment.amount = CMCommonUtils.formatCurrency(
                    totalAmount,
                    currencySign = "€",
                    decimalSeparator = decimalSeparator
                )
                itemPayment.otherAmount =
                    CMCommonUtils.formatCurrency(totalAmount, currencyRate, currencySign, decimalSeparator)
                listRequirePayment.add(itemPayment)
            }
        }
        // Replaces the adapter's whole list on each call, so reloading does not append duplicate
        // rows.
        prepaymentAdapter.items = listRequirePayment
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnSelectCreditCard -> {
                // The chosen index is stored and used as the payment method code when the pay
                // button is pressed.
                CMDialogUtil.showListView(this, methods) { which ->
                    selectedMethod = which
                    viewBinding.btnSelectCreditCard.text = methods[which]
                }
            }

            R.id.makePaymenButton -> {
                when (selectedMethod) {
                    // Card and PayPal both receive totalAmount and are started with request code
                    // 1; activityResult does not check the request code.
                    0 -> {
                        val intent = Intent(this, DepositCardPaymentActivity::class.java)
                        intent.putExtra(DepositCardPaymentActivity.EXTRA_AMOUNT, totalAmount)
                        startActivity(intent, 1)
                    }

                    1 -> {
                        val intent = Intent(this, PayPalActivity::class.java)
                        intent.putExtra(PayPalActivity.EXTRA_PAYPAL_AMOUNT, totalAmount)
                        // The PayPal payment type is passed as the fixed value 2.
                        intent.putExtra(PayPalActivity.EXTRA_PAYPAL_PAYMENT_TYPE, 2)
                        startActivity(intent, 1)
                    }

                    // Bank transfer only shows an information dialog; it starts no activity and
                    // leads to no activityResult.
                    2 -> {
                        val message = LanguageUtil.getString(R.string.msg_bank_transfer)
                        CMDialogUtil.showInformationDialog(this, R.string.bank_transfer, message)
                    }
                }
            }
        }
    }

    override fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Non-OK results are ignored, so the user stays on this screen and can pick another
        // method.
        if (resultCode == Activity.RESULT_OK) {
            // Only product payments (type 5) need confirmation. If a transaction ID comes back, it
            // is verified through Adyen first; otherwise the confirmation is submitted directly.
            if (payment.trigger_type == 5) {
                val transactionID = data?.getStringExtra(EXTRA_PREPAYMENT_TRANS)
                if (transactionID != null) {
                    checkPayment(transactionID)
                } else {
                    callAPISubmitConfirmationProduct()
                }
            } else {
                // Other trigger types hand the success back to the screen that opened this one.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    private fun checkPayment(paymentID: String) {
        // Runs on the first call and again on each retry; the isShowing check keeps the dialog
        // from being shown twice.
        isPaymentProcessing = true
        if (!progressDialog.isShowing) {
            progressDialog.show(LanguageUtil.getString(R.string.your_payment_is_processing))
        }
        // Poll the Adyen payment status, giving up once checkIndex reaches 3
        if (checkIndex == 3) {
            CMDialogUtil.showInformationDialog(this, message = "Your payment was not successful. Please try to payment again")
            progressDialog.dismiss()
            isPaymentProcessing = false
            return
        }

        // Every check waits 30 seconds. From checkIndex 1, a failure that still returns a result
        // raises it to 2 and retries. A second such failure raises it to 3, and the next call
        // stops.
        Handler(Looper.getMainLooper()).postDelayed({
            CheckAdYenPayment(this) { success, result ->
                if (success) {
                    // On success the progress dialog stays open; callAPISubmitConfirmationProduct
                    // sees it showing and reuses it.
                    callAPISubmitConfirmationProduct()
                } else {
                    // A failure with no result stops polling at once, with no retry.
                    if (result == null) {
                        progressDialog.dismiss()
                        isPaymentProcessing = false
                        CMDialogUtil.showInformationDialog(this, message = "Your payment was not successful. Please try to payment again")
                    } else {
                        checkIndex += 1
                        checkPayment(paymentID)
                    }
                }
            }.execute(paymentID)
        }, 30000) //30 seconds
    }

    private fun callAPISubmitConfirmationProduct() {
        // Reached either after a successful Adyen check or directly from activityResult, so the
        // dialog may or may not already be showing.
        isPaymentProcessing = true
        if (!progressDialog.isShowing) {
            progressDialog.show(LanguageUtil.getString(R.string.your_payment_is_processing))
        }
        // The confirmation call is posted one second later on the main thread.
        Handler(Looper.getMainLooper()).postDelayed({
            PostboxBusiness.submitConfirmationProduct(this, false) { success, result ->
                progressDialog.dismiss()
                isPaymentProcessing = false
                if (success) {
                    // Only the registration process records the setup_completed activity, and only
                    // it gets true as the finishSetupAction flag.
                    val isGoPersonalInfo = processType == SetupProcessType.Registration
                    CMDialogUtil.showSimpleDialog(
                        this,
                        R.string.msg_finish_setup_process,
                        finishSetupAction(this, isGoPersonalInfo)
                    )

                    if (isGoPersonalInfo) {
                        recordRegisterActivity("setup_completed")
                    }
                } else {
                    // A failed confirmation leads to the mailbox instead of the finish-setup
                    // dialog.
                    gotoMailBox()
                }

            }
        }, 1000)
    }

    companion object {
        /**
         * Key for the PrePayment that initView reads; it must be present when this screen is
         * launched.
         */
        const val EXTRA_PREPAYMENT_DETAIL = "com.calsatec.mobile.extras.EXTRA_PREPAYMENT_DETAIL"
        /**
         * Key under which the payment screens return the transaction ID that activityResult reads
         * for trigger type 5.
         */
        const val EXTRA_PREPAYMENT_TRANS = "com.calsatec.mobile.extras.EXTRA_PREPAYMENT_TRANS"
    }
}
