/*
 * Lets a user pay an open balance or a free deposit in euros through the PayPal SDK, and shows
 * each amount converted into another currency the user picks. initView reads the payment type and
 * amount from the intent, wires a live-conversion watcher on the deposit field and starts
 * PayPalService. reloadData fetches customer info to build the currency list and default
 * selections, then either loads the open balance (type 1) or shows the deposit form. A pay button
 * asks the backend for a fee, launches PaymentActivity for the fee-inclusive total in EUR, and
 * activityResult passes the returned PayPal id to the backend to record the transaction. The
 * service started in initView is stopped in onDestroy.
 */
package com.calsatec.mobile.activities.payment

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.calsatec.mobile.ConfigApp
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.business.BaseBusiness
import com.calsatec.mobile.business.UserSettingBusiness
import com.calsatec.mobile.business.request.CreatePayPalTransRequest
import com.calsatec.mobile.business.request.GetPayPalFeeRequest
import com.calsatec.mobile.databinding.ActivityPayPalBinding
import com.calsatec.mobile.extensions.isHidden
import com.calsatec.mobile.extensions.placeholderKey
import com.calsatec.mobile.extensions.textKey
import com.calsatec.mobile.models.CMCurrencyRate
import com.calsatec.mobile.models.CMOpenBalance
import com.calsatec.mobile.models.CustomerInfo
import com.calsatec.mobile.models.PayPalFee
import com.calsatec.mobile.utils.CMCommonUtils
import com.calsatec.mobile.utils.CMDialogUtil
import com.calsatec.mobile.utils.CMUserUtils
import com.calsatec.mobile.utils.DebugLog
import com.calsatec.mobile.utils.LanguageUtil
import com.paypal.android.sdk.payments.PayPalConfiguration
import com.paypal.android.sdk.payments.PayPalPayment
import com.paypal.android.sdk.payments.PayPalService
import com.paypal.android.sdk.payments.PaymentActivity
import com.paypal.android.sdk.payments.PaymentConfirmation

import java.math.BigDecimal

import org.json.JSONException

class PayPalActivity : BaseActivity<ActivityPayPalBinding>(ActivityPayPalBinding::inflate) {

    /**
     * Built once in initPayPalService and passed both to the service and to every PaymentActivity
     * launch; null until initView has run.
     */
    private var config: PayPalConfiguration? = null
    /**
     * 1 makes reloadData load the open balance; 2 and 3 hide the balance section in initView. It
     * defaults to 3 when extras exist without this key, and stays 0 when there are no extras at
     * all, which hides nothing and leads reloadData to showPayment.
     */
    private var paymentType: Int = 0
    /**
     * Euro amount shown in the deposit field. callAPIGetPayPalFee overwrites it with the pre-fee
     * total, and that value, not the fee-inclusive one, is sent when the transaction is recorded.
     */
    private var amount: Double = 0.0
    /**
     * Set by onClick just before the fee request and used as the PayPal item description.
     */
    private var shortDes: String? = null
    internal var openBalance: CMOpenBalance? = null
    internal var listCurrency: List<CMCurrencyRate>? = null
    /**
     * Both selections are chosen in reloadData and changed from the currency list dialog;
     * conversions dereference them with !!.
     */
    private var selectedCcyBalance: CMCurrencyRate? = null
    private var selectedCcyDeposit: CMCurrencyRate? = null

    /**
     * The isLoading guard drops a second call while one is pending. On success the activity
     * finishes with RESULT_OK only after the dialog is dismissed; on failure only isLoading is
     * reset.
     */
    private fun callAPICreatePayPalTransaction(transId: String) {
        if (!isLoading) {
            isLoading = true
            BaseBusiness.defaultExecute(
                this,
                "api/create_paypal_transaction",
                CreatePayPalTransRequest(amount, transId)
            ) { isSuccess, _ ->
                isLoading = false
                if (isSuccess) {
                    CMDialogUtil.showSimpleDialog(this, R.string.msg_pay_paypal_success) {
                        setResult(RESULT_OK)
                        finish()
                    }
                }
            }
        }
    }

    /**
     * On failure nothing is shown, so contentLayout stays hidden from initView.
     */
    private fun callAPIGetOpenBalance() {
        UserSettingBusiness.getOpenBalance(this) { isSuccess, result ->
            if (isSuccess) {
                openBalance = result!!.result as CMOpenBalance
                showBalance()
            }
        }
    }

    /**
     * total is the pre-fee amount, while PayPal is asked for feeModel.total_amount. For example,
     * if total is 100.0 and the response says 103.2, PayPal charges 103.2 but amount keeps 100.0.
     */
    private fun callAPIGetPayPalFee(total: Double) {
        BaseBusiness.defaultExecute(
            this,
            "api/get_paypal_fee",
            GetPayPalFeeRequest(total),
            PayPalFee::class.java
        ) { isSuccess, result ->
            if (isSuccess) {
                val feeModel = result!!.result as PayPalFee
                amount = total
                payPalPayment(feeModel.total_amount.toString(), shortDes)
            }
        }
    }

    /**
     * acceptCreditCards(false) limits the SDK to PayPal account payments; the service runs until
     * onDestroy stops it.
     */
    private fun initPayPalService() {
        config = PayPalConfiguration()
            .environment(ConfigApp.PAYPAL_CONFIG_ENVIRONMENT)
            .clientId(ConfigApp.PAYPAL_CONFIG_CLIENT_ID)
            .acceptCreditCards(false)

        val intent = Intent(this, PayPalService::class.java)
        intent.putExtra(
            PayPalService.EXTRA_PAYPAL_CONFIGURATION,
            config
        )
        startService(intent)
    }

    /**
     * Commas are stripped before parsing, so "1,234.50" becomes 1234.50. Currency is fixed to EUR
     * with a sale intent, and activityResult later checks only resultCode, not the request code 1.
     */
    private fun payPalPayment(amount: String, des: String?) {
        val payment = PayPalPayment(BigDecimal(amount.replace(",", "")), "EUR", des, PayPalPayment.PAYMENT_INTENT_SALE);

        val intent = Intent(this, PaymentActivity::class.java)
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config)
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment)
        startActivity(intent, 1)
    }

    private fun setLanguageText() {
        viewBinding.textHeaderBalance.textKey = R.string.msg_paypal_payment
        viewBinding.openBalanceView.titleKey = R.string.open_balance_due
        viewBinding.balanceMonthView.titleKey = R.string.balance_current_month
        viewBinding.totalView.titleKey = R.string.total_open_balance
        viewBinding.textHeaderDepositPayment.textKey = R.string.msg_paypal_other_deposit
        viewBinding.textTitleShowOtherCcy1.textKey = R.string.show_in_other_currency
        viewBinding.textTitleShowOtherCcy2.textKey = R.string.show_in_other_currency
        viewBinding.textPayPalNote.textKey = R.string.msg_paypal_note
        viewBinding.buttonSelectBalanceCcy.setPlaceholderKey(R.string.select_currency)
        viewBinding.buttonSelectDepositCcy.setPlaceholderKey(R.string.select_currency)
        viewBinding.textInputDeposit.placeholderKey = R.string.amount_in_eur
    }

    /**
     * Throws if value is null, because of the !! on the next line.
     */
    internal fun setSelectedCcyBalance(value: CMCurrencyRate?) {
        selectedCcyBalance = value
        viewBinding.buttonSelectBalanceCcy.text = selectedCcyBalance!!.currency_short
    }

    internal fun setSelectedCcyDeposit(value: CMCurrencyRate?) {
        selectedCcyDeposit = value
        viewBinding.buttonSelectDepositCcy.text = selectedCcyDeposit!!.currency_short
    }

    /**
     * Needs openBalance and customer info to be non-null. Example: open_balance 40.0 plus
     * open_balance_this_month 10.0 gives 50.0, so the balance stays visible, amount becomes 50.0
     * and the deposit form is filled in. A total of 0 or less hides the balance and switches the
     * deposit header.
     */
    private fun showBalance() {
        val openBal = openBalance!!.open_balance
        val sep = CMUserUtils.getCustomerInfo()!!.decimal_separator

        viewBinding.openBalanceView.content = (
            CMCommonUtils.formatCurrency(openBal, currencySign = "\u20ac", decimalSeparator = sep)
        )
        val currentBal = openBalance!!.open_balance_this_month
        viewBinding.balanceMonthView.content = (
            CMCommonUtils.formatCurrency(currentBal, currencySign = "\u20ac", decimalSeparator = sep)
        )
        val total = openBal + currentBal
        viewBinding.totalView.content = (
            CMCommonUtils.formatCurrency(total, currencySign = "\u20ac", decimalSeparator = sep)
        )

        viewBinding.balanceLayout.isHidden = total <= 0
        if (total > 0) {
            amount = total
            // The raw toString text is replaced straight away by the formatted value in
            // showPayment.
            viewBinding.textInputDeposit.setText(total.toString())
            showPayment()
        } else {
            viewBinding.textHeaderDepositPayment.textKey = R.string.pre_paypal_header
        }

        viewBinding.contentLayout.isHidden = false
    }

    /**
     * Depends on reloadData having set selectedCcyDeposit first; otherwise the !! throws. Setting
     * the text also fires the deposit watcher.
     */
    private fun showPayment() {
        viewBinding.textInputDeposit.setText(
            CMCommonUtils.formatCurrency(amount)
        )
        viewBinding.buttonSelectDepositCcy.text = selectedCcyDeposit!!.currency_short
        val otherCcy = CMCommonUtils.formatCurrency(
            amount,
            selectedCcyDeposit!!.currency_rate,
            selectedCcyDeposit!!.currency_sign,
            CMUserUtils.getCustomerInfo()!!.decimal_separator
        )
        viewBinding.textOtherDepositCcy.text = otherCcy
        viewBinding.contentLayout.isHidden = false
    }

    /**
     * RESULT_OK reads the PayPal transaction id from the confirmation's response.id and records it
     * with the backend. The other results are only logged, and a null confirmation is ignored.
     */
    override fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            RESULT_OK -> {
                val confirm = data!!.getParcelableExtra<PaymentConfirmation>(PaymentActivity.EXTRA_RESULT_CONFIRMATION)
                if (confirm != null) {
                    try {
                        DebugLog.i(confirm.toJSONObject().toString(4))
                        val transId = confirm.toJSONObject().getJSONObject("response").getString("id")
                        callAPICreatePayPalTransaction(transId)
                    } catch (exc: JSONException) {
                        DebugLog.e("an extremely unlikely failure occurred: $exc")
                    }
                }
            }
            RESULT_CANCELED -> DebugLog.i("The user canceled.")
            PaymentActivity.RESULT_EXTRAS_INVALID -> DebugLog.i("An invalid Payment or PayPalConfiguration was submitted. Please see the docs.")
        }
    }

    override var titleKey: Int = R.string.payment_paypal

    /**
     * Content stays hidden until reloadData or the balance call fills it. Types 2 and 3 are
     * handled the same way.
     */
    override fun initView() {
        super.initView()
        setLanguageText()
        viewBinding.contentLayout.isHidden = true

        val bundle = intent.extras
        if (bundle != null) {
            paymentType = bundle.getInt(EXTRA_PAYPAL_PAYMENT_TYPE, 3)
            amount = bundle.getDouble(EXTRA_PAYPAL_AMOUNT, 0.0)
        }

        when(paymentType) {
            2 -> {
                viewBinding.balanceLayout.isHidden = true
                viewBinding.textHeaderDepositPayment.textKey = R.string.pre_paypal_header
            }
            3 -> {
                viewBinding.balanceLayout.isHidden = true
                viewBinding.textHeaderDepositPayment.textKey = R.string.pre_paypal_header
            }
        }

        viewBinding.textInputDeposit.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Recomputes the conversion on each edit from the field's parsed amount. Unlike the
            // other paths, it falls back to "." when customer info is missing, but it still needs
            // selectedCcyDeposit.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val text = viewBinding.textInputDeposit.text
                if (text.isNullOrBlank()) {
                    viewBinding.textOtherDepositCcy.text = ""
                } else {
                    val amount = viewBinding.textInputDeposit.amount
                    val otherCcy = CMCommonUtils.formatCurrency(
                        amount,
                        selectedCcyDeposit!!.currency_rate,
                        selectedCcyDeposit!!.currency_sign,
                        CMUserUtils.getCustomerInfo()?.decimal_separator ?: "."
                    )
                    viewBinding.textOtherDepositCcy.text = otherCcy
                }
            }
        })

        initPayPalService()
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            // Pays the sum of both balance parts and needs openBalance to be loaded.
            R.id.buttonPayPalBalance -> {
                try {
                    shortDes =
                        LanguageUtil.getString(R.string.total_open_balance).replace(":", "") // Input short description
                    callAPIGetPayPalFee(openBalance!!.open_balance_this_month + openBalance!!.open_balance)
                } catch (exc: NumberFormatException) {
                    exc.printStackTrace()
                }
            }
            R.id.buttonPayPalDeposit -> {
                // A blank field shows a prompt and refocuses the input instead of requesting a
                // fee.
                if (viewBinding.textInputDeposit.text.isNullOrBlank()) {
                    CMDialogUtil.showSimpleDialog(this, R.string.msg_ask_enter_deposit_payment) {
                        viewBinding.textInputDeposit.requestFocus()
                    }
                } else {
                    shortDes =
                        LanguageUtil.getString(R.string.deposit_payment) // Input short description
                    callAPIGetPayPalFee(viewBinding.textInputDeposit.amount)
                }
            }
            // Both currency buttons share one dialog, and the tapped view decides which selection
            // changes. If the list is not loaded yet, the tap triggers reloadData instead.
            R.id.buttonSelectBalanceCcy, R.id.buttonSelectDepositCcy -> {
                if (listCurrency != null) {
                    val listItem =
                        listCurrency!!.map { it -> it.currency_short }.toTypedArray()
                    val sep = CMUserUtils.getCustomerInfo()!!.decimal_separator
                    CMDialogUtil.showListView(
                        this,
                        listItem,
                        R.string.select_currency
                    ) { position ->
                        if (v == viewBinding.buttonSelectBalanceCcy) {
                            setSelectedCcyBalance(listCurrency!![position])
                            val total =
                                openBalance!!.open_balance + openBalance!!.open_balance_this_month
                            viewBinding.textOtherBalCcy.text = CMCommonUtils.formatCurrency(
                                total,
                                selectedCcyBalance!!.currency_rate,
                                selectedCcyBalance!!.currency_sign,
                                sep
                            )
                        } else {
                            setSelectedCcyDeposit(listCurrency!![position])
                            val text = viewBinding.textInputDeposit.text
                            // With a blank field the new currency is kept, but the old conversion
                            // text is left as it is.
                            if (text.isNullOrBlank()) return@showListView
                            val total = viewBinding.textInputDeposit.amount
                            viewBinding.textOtherDepositCcy.text = CMCommonUtils.formatCurrency(
                                total,
                                selectedCcyDeposit!!.currency_rate,
                                selectedCcyDeposit!!.currency_sign,
                                sep
                            )
                        }
                    }
                } else {
                    reloadData()
                }
            }
        }
    }

    /**
     * The service is stopped before super.onDestroy so it does not outlive the screen.
     */
    override fun onDestroy() {
        val intent = Intent(this, PayPalService::class.java)
        stopService(intent)

        super.onDestroy()
    }

    /**
     * EUR is removed from the choices because payments are already in EUR. The balance currency is
     * set from the customer's currency only when none is chosen yet, but a customer currency of
     * EUR is always replaced by the first other entry; first() throws if no other currency exists.
     * The deposit currency is reset on every reload.
     */
    override fun reloadData() {
        UserSettingBusiness.getUserInformation(this) { isSuccess, result ->
            if (isSuccess) {
                val customerInfo = result!!.result as CustomerInfo
                var physCCY = customerInfo.currency
                listCurrency = customerInfo.list_currency!!.filter {
                    it -> it.currency_short != "EUR"
                }
                if (selectedCcyBalance == null) {
                    setSelectedCcyBalance(physCCY)
                }
                if (physCCY!!.currency_short == "EUR") {
                    physCCY = listCurrency!!.first()
                    setSelectedCcyBalance(physCCY)
                }
                setSelectedCcyDeposit(physCCY)

                if (paymentType == 1) {
                    callAPIGetOpenBalance()
                } else {
                    showPayment()
                }
            }
        }
    }

    companion object {
        /**
         * Intent extra keys read in initView.
         */
        const val EXTRA_PAYPAL_PAYMENT_TYPE = "io.clevver.phone.extras.EXTRA_PAYPAL_PAYMENT_TYPE"
        const val EXTRA_PAYPAL_AMOUNT = "com.calsatec.mobile.extras.EXTRA_PAYPAL_AMOUNT"
    }
}
