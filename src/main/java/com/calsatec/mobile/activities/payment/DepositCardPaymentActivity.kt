/*
 * Lets the user deposit an amount entered in EUR by charging one of their saved payment cards, and
 * shows that amount converted into another chosen currency. reloadData first loads the customer's
 * info to pick a currency, then loads the card list and preselects a card. The add-deposit button
 * sends a charge through AdYenPaymentTask. When the backend answers with redirect == 1, the
 * RedirectComponent runs the 3D action. The app comes back through onNewIntent, the component
 * emits the details, and confirmPayment posts them with the stored paymentTransactionId.
 * redirectComponent must be built in initView before any charge response or redirect return
 * arrives.
 */
package com.calsatec.mobile.activities.payment

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.adyen.checkout.base.ActionComponentData
import com.adyen.checkout.base.model.payments.response.Action
import com.adyen.checkout.redirect.RedirectComponent
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.business.AdYenPaymentTask
import com.calsatec.mobile.business.UserSettingBusiness
import com.calsatec.mobile.business.request.CardPaymentRequest
import com.calsatec.mobile.business.request.ConfirmPaymentRequest
import com.calsatec.mobile.databinding.ActivityDepositCardPaymentBinding
import com.calsatec.mobile.extensions.textKey
import com.calsatec.mobile.models.CMCurrencyRate
import com.calsatec.mobile.models.CardPayment
import com.calsatec.mobile.models.CustomerInfo
import com.calsatec.mobile.utils.CMCommonUtils
import com.calsatec.mobile.utils.CMDialogUtil
import com.calsatec.mobile.utils.CMUserUtils
import com.calsatec.mobile.utils.DebugLog
import com.calsatec.mobile.utils.LanguageUtil
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class DepositCardPaymentActivity :
    BaseActivity<ActivityDepositCardPaymentBinding>(ActivityDepositCardPaymentBinding::inflate) {
    /**
     * Stays null until the card list loads; a null list and an empty list both lead to the
     * add-card prompt.
     */
    private var cards: List<CardPayment>? = null
    private var selectedCard: CardPayment? = null
    private var currencies: List<CMCurrencyRate>? = null
    private var selectedCurrency: CMCurrencyRate? = null
    /**
     * Assigned in initView; onNewIntent or a charge response arriving earlier would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var redirectComponent: RedirectComponent
    /**
     * Set from a charge or confirm response that needs a redirect; sent back in confirmPayment and
     * returned to the caller as a result extra.
     */
    private var paymentTransactionId: String? = null
    override var titleKey = R.string.make_deposit_card

    /**
     * The request code is not checked, so any launched activity that returns RESULT_OK triggers a
     * reload, such as SavePaymentMethodActivity started with code 1.
     */
    override fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Callback after a launched Activity finishes
        if (resultCode == RESULT_OK) {
            // Reload payment card od deposit
            reloadData()
        }
    }

    /**
     * Chains two calls: customer info, then the card list; if either fails, the chain stops
     * without a message.
     */
    override fun reloadData() {
        // Get user information to get the currency
        UserSettingBusiness.getUserInformation(this) { resultOK, response ->
            if (resultOK) {
                // response and list_currency are force-unwrapped, so a successful response without
                // them throws.
                val customerInfo = response!!.result as CustomerInfo
                setSelectedCurrency(customerInfo.currency)
                // Example: list [EUR, USD, CHF] with customer currency EUR gives currencies [USD,
                // CHF], and the selection below switches to USD.
                currencies = customerInfo.list_currency!!.filter { it.currency_short != "EUR" }
                // EUR is not offered as other currency, fall back to the first one; with none, EUR stays
                selectedCurrency!!.let { select ->
                    if (select.currency_short == "EUR") {
                        currencies?.firstOrNull()?.let {
                            setSelectedCurrency(it)
                        }
                    }
                }
                // Loaded only after the currency is settled, so the conversion text is already set
                // up when a card is picked.
                callAPIGetCardList()
            }
        }
    }

    override fun initView() {
        super.initView()
        intent.extras?.apply {
            // A missing extra reads as 0.0, and only a positive amount prefills the field.
            getDouble(EXTRA_AMOUNT, 0.0).let {
                if (it > 0)
                    viewBinding.textInputDeposit.setText(
                        CMCommonUtils.formatCurrency(it)
                    )
            }
        }
        // Recomputes the converted amount on every edit; clearing the field leaves the last
        // converted text in place.
        viewBinding.textInputDeposit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (!viewBinding.textInputDeposit.text.isNullOrBlank())
                    showOtherCcy()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        viewBinding.textHeader.textKey = (
            R.string.deposit_title_header
        )
        viewBinding.titleTextShowOtherCcy.textKey = (
            R.string.show_in_other_currency
        )
        viewBinding.textNote.textKey = (
            R.string.deposit_note
        )
        // Colons are stripped from the localized label before it is used as the hint.
        viewBinding.textInputDeposit.hint = LanguageUtil.getString(
            R.string.amount_in_eur
        ).replace(":", "")

        viewBinding.buttonAddDeposit.textKey = (
            R.string.add_deposit
        )

        viewBinding.buttonSelectCreditCard.setPlaceholderKey(
            R.string.select_credit_card
        )

        // The component is tied to this activity; observe receives ActionComponentData after
        // handleRedirectResponse processes a return URI.
        redirectComponent =
            RedirectComponent.PROVIDER.get(this)
        redirectComponent.observe(this) {
            val details = it.details
            DebugLog.d("3D Details: $details")
            DebugLog.d("3D paymentData: ${it.paymentData}")
            confirmPayment(it)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.buttonSelectCreditCard -> {
                // An empty list falls through to the run branch, the same as a null one.
                cards?.takeIf { it.isNotEmpty() }?.apply {
                    // Uses the same "name/number" label as setSelectedCard; the picked index maps
                    // back into cards by position.
                    val cardsName = map { "${it.card_name}/${it.card_number}"  }.toTypedArray()
                    CMDialogUtil.showListView(this@DepositCardPaymentActivity, cardsName, R.string.select_credit_card) { which ->
                        setSelectedCard(cards!![which])
                    }
                } ?: run {
                    // Can not find any card in backend, show the Alert to notify to user to add payment card
                    CMDialogUtil.showSimpleDialog(
                        this@DepositCardPaymentActivity,
                        R.string.msg_ask_card_payment_require
                    )
                }
            }
            // Does nothing until reloadData has filled currencies.
            R.id.buttonSelectCcy -> {
                currencies?.apply {
                    CMDialogUtil.showListView(this@DepositCardPaymentActivity, map { it.currency_short }.toTypedArray()) { which ->
                        setSelectedCurrency(currencies!![which])
                    }
                }
            }
            // A card is checked first, then a non-empty amount; a zero amount is not rejected
            // here.
            R.id.buttonAddDeposit -> {
                if (selectedCard == null) {
                    CMDialogUtil.showSimpleDialog(this, R.string.msg_select_card_field)
                    return
                }
                // A null text skips the block and ends at the enter-amount dialog.
                viewBinding.textInputDeposit.text?.apply {
                    if (!isNullOrEmpty()) {
                        callAPIChargePayment()
                        return
                    }
                }
                CMDialogUtil.showSimpleDialog(
                    this,
                    R.string.msg_enter_amount
                )
            }
            // Request code 1 makes the result come back through activityResult, which reloads the
            // cards.
            R.id.buttonAddCreditCard -> {
                startActivity(Intent(this, SavePaymentMethodActivity::class.java), 1)
            }
        }
    }

    /**
     * The redirect return reaches this activity as a new intent; only URIs with the adyencheckout
     * scheme go to the component.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Decode result from intent
        val uri = intent?.data
        if (uri != null && uri.toString().startsWith("adyencheckout://")) {
            redirectComponent.handleRedirectResponse(uri)
        }
    }

    private fun callAPIGetCardList() {
        // Call API to get the card list
        UserSettingBusiness.getCardList(this) { resultOK, response ->
            if (resultOK) {
                // Unchecked cast of the response payload to the card list.
                cards = response!!.result as List<CardPayment>
                // Select the primary card, or the first one, if none is selected yet
                if (selectedCard == null && cards!!.isNotEmpty()) {
                    setSelectedCard(cards!!.firstOrNull() {
                        it.primary_card == 1
                    } ?: cards!!.first())
                }
            }
        }

    }

    /**
     * A null value clears the field but leaves the button's old label.
     */
    private fun setSelectedCard(value: CardPayment?) {
        selectedCard = value
        selectedCard?.apply {
            viewBinding.buttonSelectCreditCard.text =
                "${card_name}/$card_number"
        }
    }

    /**
     * The value must be non-null: the !! below throws otherwise. The converted amount is refreshed
     * with the new rate.
     */
    private fun setSelectedCurrency(value: CMCurrencyRate?) {
        selectedCurrency = value
        viewBinding.buttonSelectCcy.text = selectedCurrency!!.currency_short
        showOtherCcy()
    }

    /**
     * isPaymentProcessing is set before the request and cleared in every outcome: the PAYONE
     * rejection, success and failure.
     */
    private fun callAPIChargePayment() {
        // Call API payment
        isPaymentProcessing = true
        selectedCard!!.apply {
            // Cards from this provider are refused locally, and no request is sent.
            if (provider == "PAYONE") {
                isPaymentProcessing = false
                CMDialogUtil.showInformationDialog(
                    this@DepositCardPaymentActivity,
                    message = "This Credit card is not allowed. Please re-add your credit card again."
                )
            } else {
                // Send request
                val request = CardPaymentRequest()
                request.paymentId = payment_id!!.toInt()
                // amount is read from the input field; it is the EUR amount that showOtherCcy also
                // converts.
                request.amount = viewBinding.textInputDeposit.amount
                // The return URL brings the browser back into the app, where onNewIntent hands the
                // result to the component.
                request.returnUrl = RedirectComponent.getReturnUrl(this@DepositCardPaymentActivity)

                // Build task
                val task = AdYenPaymentTask(this@DepositCardPaymentActivity) { isSuccess, response ->
                    isPaymentProcessing = false
                    if (isSuccess) {
                        // Without a redirect, the charge is complete and the activity finishes
                        // with RESULT_OK and no extras.
                        if (response!!.redirect == 1) {
                            // Using 3D
                            redirectComponent.handleAction(this@DepositCardPaymentActivity, response.result as Action)
                            paymentTransactionId = response.paymentTransactionId
                        } else {
                            // Finish the payment
                            setResult(RESULT_OK)
                            finish()
                        }
                    } else {
                        CMDialogUtil.showInformationDialog(
                            this@DepositCardPaymentActivity,
                            message = response!!.message
                        )
                    }
                }
                // Posts the JSON body to the payments endpoint; the callback runs the branches
                // above.
                task.execute(Gson().toJson(request), "payment-service/payments")
            }
        }
    }

    /**
     * Called from setSelectedCurrency and the text watcher; it is a no-op until a currency is
     * selected. The decimal separator comes from the stored customer info and defaults to ".".
     */
    private fun showOtherCcy() {
        selectedCurrency?.apply {
            val depositInputEur = viewBinding.textInputDeposit.amount
            val rate = currency_rate
            val sign = currency_sign
            val decimal = CMUserUtils.getCustomerInfo()?.decimal_separator ?: "."
            viewBinding.textOtherInvoice.text =
                CMCommonUtils.formatCurrency(depositInputEur, rate, sign, decimal)
        }
    }

    private fun confirmPayment(actionComponentData: ActionComponentData) {
        isPaymentProcessing = true
        val request = ConfirmPaymentRequest()

        // The MD and PaRes values come from the redirect details; PaRes is stored in the paReq
        // field.
        request.md = actionComponentData.details!!.getString("MD")
        request.paReq = actionComponentData.details!!.getString("PaRes")
        request.paymentData = actionComponentData.paymentData
        request.paymentTransactionId = paymentTransactionId

        val requestJson = GsonBuilder().disableHtmlEscaping().create().toJson(request)
        // Build task
        val task = AdYenPaymentTask(this) { isSuccess, response ->
            isPaymentProcessing = false
            if (isSuccess) {
                // The backend may ask for another redirect, which loops back through the component
                // and into this method again.
                if (response!!.redirect == 1) {
                    // Using 3D
                    val action = response.result as Action
                    paymentTransactionId = response.paymentTransactionId
                    redirectComponent.handleAction(this@DepositCardPaymentActivity, action)
                } else {
                    // When a transaction id exists, it is returned to the caller under
                    // PrePaymentActivity's extra key; otherwise only RESULT_OK is set.
                    paymentTransactionId?.apply {
                        val resultIntent = Intent()
                        resultIntent.putExtra(PrePaymentActivity.EXTRA_PREPAYMENT_TRANS, this)
                        setResult(RESULT_OK, resultIntent)
                    } ?: run {
                        // Finish the payment
                        setResult(RESULT_OK)
                    }
                    finish()
                }

            } else {
                CMDialogUtil.showInformationDialog(
                    this@DepositCardPaymentActivity,
                    message = response!!.message
                )
            }
        }
        task.execute(requestJson, "payment-service/payments/confirm")
    }

    companion object {
        /**
         * Read in initView as a Double amount in EUR.
         */
        const val EXTRA_AMOUNT = "com.calsatec.mobile.extras.EXTRA_AMOUNT"
    }
}
