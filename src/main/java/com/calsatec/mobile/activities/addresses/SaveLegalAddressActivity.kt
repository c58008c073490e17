/*
 * Runs a screen where the user picks a location, a legal address product and a postbox type, sees
 * the prices for them and orders the product. Most screen state lives in private properties whose
 * setters update the views, so assigning one is how the rest of the code refreshes the UI.
 * reloadData fetches the registration info for a location into legalAddress and then assigns the
 * location and legal address. The legal address setter sets the postbox type and requests a price.
 * When the location type is 3, extra company and correspondence address sections are shown, given
 * default values and added to the order request.
 */
package com.calsatec.mobile.activities.addresses

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.view.View
import android.widget.DatePicker
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.business.PostboxBusiness
import com.calsatec.mobile.business.request.SaveClevverProductRequest
import com.calsatec.mobile.constant.Constants
import com.calsatec.mobile.databinding.ActivitySaveLegalAddressBinding
import com.calsatec.mobile.extensions.isHidden
import com.calsatec.mobile.extensions.placeholderKey
import com.calsatec.mobile.extensions.textKey
import com.calsatec.mobile.extensions.setUnderlineText
import com.calsatec.mobile.models.CMCountry
import com.calsatec.mobile.models.CMLegalAddress
import com.calsatec.mobile.models.CMLocation
import com.calsatec.mobile.models.CMProduct
import com.calsatec.mobile.models.CMProductPrice
import com.calsatec.mobile.models.EntityType
import com.calsatec.mobile.models.LegalAddressInfo
import com.calsatec.mobile.models.USAState
import com.calsatec.mobile.utils.CMDialogUtil
import com.calsatec.mobile.utils.LanguageUtil
import com.calsatec.mobile.views.InputCorrespondaceAddressLayout
import java.util.Calendar
import java.util.TimeZone

/**
 * Receives date picker results through onDateSet. onClick handles button taps by view id. Almost
 * every handler reads legalAddress, so it expects reloadData to have succeeded first.
 */
class SaveLegalAddressActivity : BaseActivity<ActivitySaveLegalAddressBinding>(ActivitySaveLegalAddressBinding::inflate),
    DatePickerDialog.OnDateSetListener {

    /**
     * Assigned in initView from the binding. It must be set before selectedLegalAddress is
     * assigned, because that setter changes its visibility.
     */
    private lateinit var inputCorrespondaceAddressLayout: InputCorrespondaceAddressLayout

    /**
     * Read from the intent extras. Only its location_id is used, as the fallback when no location
     * has been chosen yet.
     */
    private var selectedProduct: CMProduct? = null

    override var titleKey: Int = R.string.register_address

    /**
     * Set only by a successful reloadData response. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var legalAddress: LegalAddressInfo

    /**
     * A non-null value fills in the description, the used and unused lists and the visible
     * sections, then prices the choice. It reads selectedLocation with !!, so the location must be
     * assigned first, as reloadData does. A null value only resets the button placeholder and
     * leaves the other views as they are.
     */
    private var selectedLegalAddress: CMLegalAddress? = null
        set(value) {
            field = value
            value?.let {
                viewBinding.textMessage.text = it.description
                viewBinding.buttonSelectLegalAddress.text = it.registered_name
                viewBinding.recyclerView.adapter = AddressInfoAdapter(it.list_used_for, it.list_unused_for)
                // Location type 3 asks for the company's domestic and correspondence address
                if (selectedLocation!!.location_type == 3) {
                    viewBinding.textMessageUsAgentAddress.isHidden = false
                    viewBinding.layoutInputDomesticAddress.root.isHidden = false
                    inputCorrespondaceAddressLayout.isHidden = false
                    viewBinding.textTitleCompanyInfo.isHidden = false
                    viewBinding.buttonViewDetails.isHidden = true
                    viewBinding.textUntouchableDeposit.isHidden = true
                    showInputAddress()
                } else {
                    viewBinding.textMessageUsAgentAddress.isHidden = true
                    viewBinding.layoutInputDomesticAddress.root.isHidden = true
                    inputCorrespondaceAddressLayout.isHidden = true
                    viewBinding.textTitleCompanyInfo.isHidden = true
                    viewBinding.buttonViewDetails.isHidden = false
                    viewBinding.textUntouchableDeposit.isHidden = false
                }

                // Products with allow_tariff_zero == 1 are locked to postbox type 0, and the
                // picker arrow is hidden. All others start at type 1. The type is set before the
                // price call below so the request carries it.
                selectedPostboxType = if (it.allow_tariff_zero == 1){
                    viewBinding.buttonSelectPostboxType.setHiddenArrow(true)
                    0
                }else{
                    viewBinding.buttonSelectPostboxType.setHiddenArrow(false)
                    1
                }
                callAPIGetPriceOfAddress()
            } ?: run {
                viewBinding.buttonSelectLegalAddress.setPlaceholderKey(R.string.select_legal_address_product)
            }
        }

    /**
     * A location whose country_name is Germany and location_name is Berlin shows as "Germany -
     * Berlin". This matches the labels in the location dialog.
     */
    private var selectedLocation: CMLocation? = null
        set(value) {
            field = value
            value?.let {
                viewBinding.buttonSelectLocation.text = "${it.country_name} - ${it.location_name}"
            } ?: run {
                viewBinding.buttonSelectLocation.setPlaceholderKey(R.string.select_location)
            }
        }

    /**
     * Holds the tariff value sent in the price and order requests. The button text comes from
     * Constants.getPostboxType for that value.
     */
    private var selectedPostboxType: Int? = null
        set(value) {
            field = value
            value?.let {
                viewBinding.buttonSelectPostboxType.text = Constants.getPostboxType(value)
            } ?: run {
                viewBinding.buttonSelectPostboxType.setPlaceholderKey(R.string.select_postbox_type)
            }
        }

    /**
     * Holds month/day/year text built by onDateSet. callAPISaveRegisterAddress splits it on "/" in
     * that order.
     */
    private var selectedDateOfFormation: String? = null
        set(value) {
            field = value
            viewBinding.layoutInputDomesticAddress.buttonCompanyDate.text = value
        }

    /**
     * The setter unwraps with !!, so only non-null values may be assigned.
     */
    private var selectedEntityType: EntityType? = null
        set(value) {
            field = value
            value!!.let {
                viewBinding.layoutInputDomesticAddress.buttonEntityType.text = it.item_name
            }
        }

    /**
     * The setter unwraps with !!, so only non-null values may be assigned. For the US, the state
     * picker is shown and any typed state is cleared. For any other country, the typed state field
     * is shown and selectedDomesticState is cleared, so the order falls back to the typed text.
     */
    private var selectedDomesticCountry: CMCountry? = null
        set(value) {
            field = value
            value!!.let {
                viewBinding.layoutInputDomesticAddress.buttonDomesticCountry.text = it.country_name
                val isUSA = it.country_code == "US"
                viewBinding.layoutInputDomesticAddress.buttonDomesticState.isHidden = !isUSA
                viewBinding.layoutInputDomesticAddress.textInputDomesticState.isHidden = isUSA
                if (isUSA) {
                    viewBinding.layoutInputDomesticAddress.textInputDomesticState.text = null
                } else
                    this.selectedDomesticState = null
            }
        }

    /**
     * Null clears the picker text. The country setter assigns null when a non-US country is
     * chosen.
     */
    private var selectedDomesticState: USAState? = null
        set(value) {
            field = value
            value?.let {
                viewBinding.layoutInputDomesticAddress.buttonDomesticState.text = it.state_name
            } ?: run {
                viewBinding.layoutInputDomesticAddress.buttonDomesticState.text = null
            }
        }

    /**
     * The setter unwraps with !!, so only non-null values may be assigned.
     */
    private var selectedFormationState: USAState? = null
        set(value) {
            field = value
            value!!.let {
                viewBinding.layoutInputDomesticAddress.buttonFormationState.text = it.state_name
            }
        }

    /**
     * Called each time a location-type-3 product is assigned. Defaults are only filled in while a
     * field is still null, so earlier picks survive a product change. The state is set before the
     * country, and the country is always the US one, so the default state is not cleared. first()
     * throws if a list is empty or no country has code "US". The click listeners are registered
     * again on each call, and each registration replaces the previous one.
     */
    private fun showInputAddress() {
        if (selectedEntityType == null) {
            selectedEntityType = legalAddress.list_entity_types!!.first()
        }

        if (selectedFormationState == null) {
            selectedFormationState = legalAddress.usa_states!!.first()
        }

        if (selectedDomesticState == null) {
            selectedDomesticState = legalAddress.usa_states!!.first()
        }

        if (selectedDomesticCountry == null) {
            selectedDomesticCountry = legalAddress.countries!!.first { it.country_code == "US" }
        }

        viewBinding.layoutInputDomesticAddress.buttonShowDomesticAddress.setOnClickListener {
            viewBinding.layoutInputDomesticAddress.layoutDomesticAddress.isHidden = false
        }
        // The dialog opens on today's date in the default time zone. Because this activity is
        // passed as the listener, the chosen date reaches onDateSet.
        viewBinding.layoutInputDomesticAddress.buttonCompanyDate.setOnClickListener {
            val now = Calendar.getInstance(TimeZone.getDefault())
            DatePickerDialog(
                this,
                this,
                now[Calendar.YEAR],
                now[Calendar.MONTH],
                now[Calendar.DAY_OF_MONTH]
            ).show()
        }
        viewBinding.layoutInputDomesticAddress.buttonEntityType.setOnClickListener {
            // Does nothing if the entity type list is null. The picked index maps back to the same
            // position in list_entity_types.
            val list = legalAddress.list_entity_types?.map { it.item_name!! }?.toTypedArray() ?: return@setOnClickListener
            CMDialogUtil.showListView(this, list, R.string.select_type) { index ->
                selectedEntityType = legalAddress.list_entity_types!![index]
            }
        }

        // These buttons are routed to onClick, which handles all three in its country and state
        // branches.
        viewBinding.layoutInputDomesticAddress.buttonDomesticCountry.setOnClickListener(this)
        viewBinding.layoutInputDomesticAddress.buttonDomesticState.setOnClickListener(this)
        viewBinding.layoutInputDomesticAddress.buttonFormationState.setOnClickListener(this)

        inputCorrespondaceAddressLayout.setActivity(this)
        inputCorrespondaceAddressLayout.setCountries(legalAddress.countries!!)
        inputCorrespondaceAddressLayout.setUsaStates(legalAddress.usa_states!!)
        // Without a saved customer address, the correspondence form defaults to the US and the
        // first state. Otherwise it shows the saved address.
        if (legalAddress.customer_address == null){
            inputCorrespondaceAddressLayout.selectedCountry = legalAddress.countries!!.first { it.country_code == "US" }
            inputCorrespondaceAddressLayout.selectedState = legalAddress.usa_states!!.first()
        }else{
            inputCorrespondaceAddressLayout.showCurrentAddress(legalAddress.customer_address!!)
        }
    }

    /**
     * Sets static labels and placeholders, and appends "*" to the required ones. It also binds
     * inputCorrespondaceAddressLayout and reads the product from the extras. None of this depends
     * on legalAddress.
     */
    @SuppressLint("SetTextI18n")
    override fun initView() {
        super.initView()
        viewBinding.buttonViewDetails.setUnderlineText(LanguageUtil.getString(R.string.view_address_information))
        viewBinding.textContractPeriod.textKey = R.string.yearly
        inputCorrespondaceAddressLayout = viewBinding.layoutInputCorrespondanceAddress.root

        intent.extras?.let {
            selectedProduct = it.getParcelable(EXTRA_PRODUCT_REGISTRATION)
        }

        // Mirrors onBackPressed: an open info panel is closed first, and only a second tap leaves
        // the screen.
        getBackButton()?.setOnClickListener {
            if (!viewBinding.infoLayout.isHidden) {
                viewBinding.infoLayout.isHidden = true
            } else {
                finish()
            }
        }
        viewBinding.textMessageUsAgentAddress.textKey = R.string.msg_register_agent_us_legal_address
        viewBinding.layoutInputDomesticAddress.textTitleCompanyDate.textKey = R.string.date_of_formation_optional
        viewBinding.layoutInputDomesticAddress.textTitleEntityType.text = LanguageUtil.getString(R.string.entity_type) + "*"
        viewBinding.layoutInputDomesticAddress.textTitleDomesticState.text =
            LanguageUtil.getString(R.string.domestic_state_of_formation) + "*"
        viewBinding.layoutInputDomesticAddress.textInputDomesticAddressLine1.hint =
            LanguageUtil.getString(R.string.address_line_1_name)+"*"
        viewBinding.layoutInputDomesticAddress.textInputDomesticAddressLine2.placeholderKey = R.string.address_line_2
        viewBinding.layoutInputDomesticAddress.textInputDomesticCity.hint =
            LanguageUtil.getString(R.string.city)+"*"
        viewBinding.layoutInputDomesticAddress.buttonDomesticCountry.setPlaceholder(
            LanguageUtil.getString(R.string.country) + "*",
        )
        viewBinding.layoutInputDomesticAddress.buttonDomesticState.setPlaceholder(
            LanguageUtil.getString(R.string.state) + "*",
        )
        viewBinding.layoutInputDomesticAddress.buttonCompanyDate.setPlaceholderKey(R.string.select_date)
        viewBinding.layoutInputDomesticAddress.textInputDomesticZip.placeholderKey = R.string.zip
    }

    /**
     * The location id falls back from the chosen location, to the product's location, to 1. With
     * neither set, the request asks for location 1. On success, a new legal address is assigned
     * only when none is selected, and that setter requests the price. Otherwise the price is
     * requested directly, so the current choice is repriced.
     */
    override fun reloadData() {
        val request = SaveClevverProductRequest()
        request.location_id = selectedLocation?.location_id ?: selectedProduct?.location_id ?: 1
        PostboxBusiness.getRegistrationAddressInfo(this, request) { isSuccess, body ->
            if (isSuccess) {
                // The cast throws ClassCastException if the result is any other type.
                legalAddress = body!!.result as LegalAddressInfo

                if (selectedLocation==null){
                    // first throws if the list has no location with the requested id. A null list leaves the
                    // location null.
                    selectedLocation = legalAddress.locations?.first { it.location_id==request.location_id }
                }
                // firstOrNull leaves the selection null if the list is empty or null, so no price
                // is requested in that case.
                if (selectedLegalAddress == null) {
                    selectedLegalAddress = legalAddress.list_target_legal_address_type?.firstOrNull()
                }else{
                    callAPIGetPriceOfAddress()
                }
            }
        }
    }

    override fun onBackPressed() {
        if (!viewBinding.infoLayout.isHidden) {
            viewBinding.infoLayout.isHidden = true
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Every list handler returns early when its list is null. Each dialog index maps back to the
     * same position in the list it was built from.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.buttonSelectLocation -> {
                val list = legalAddress.locations?.map { "${it.country_name} - ${it.location_name!!}" }?.toTypedArray() ?: return
                CMDialogUtil.showListView(this, list, R.string.select_location) { index ->
                    selectedLocation = legalAddress.locations!![index]
                    // The legal address is cleared before reloading, so reloadData takes its first
                    // branch. That branch picks the first product of the new location instead of
                    // repricing the old one.
                    selectedLegalAddress = null
                    reloadData()
                }
            }

            // The info panel only opens once a legal address is chosen. Back tap and onBackPressed
            // close it.
            R.id.buttonViewDetails -> {
                if (selectedLegalAddress != null) {
                    viewBinding.infoLayout.isHidden = false
                }
            }

            R.id.buttonSelectLegalAddress -> {
                val list = legalAddress.list_target_legal_address_type?.map { it.registered_name!! }?.toTypedArray() ?: return
                CMDialogUtil.showListView(this, list, R.string.select_legal_address_product) { index ->
                    selectedLegalAddress = legalAddress.list_target_legal_address_type!![index]
                }
            }

            R.id.buttonSelectPostboxType -> {
                // The dialog index is shifted by one, so the first entry gives type 1. Type 0 is
                // only set by the allow_tariff_zero branch in the legal address setter.
                CMDialogUtil.showListView(this, Constants.postboxTypes, R.string.select_postbox_type){index->
                    selectedPostboxType = index + 1
                    callAPIGetPriceOfAddress()
                }
            }

            R.id.buttonDomesticCountry -> {
                val list = legalAddress.countries?.map { it.country_name!! }?.toTypedArray() ?: return
                CMDialogUtil.showListView(this, list, R.string.select_country) { index ->
                    selectedDomesticCountry = legalAddress.countries!![index]
                }
            }

            // One handler serves both state buttons. v.id decides which property gets the picked
            // state.
            R.id.buttonDomesticState, R.id.buttonFormationState -> {
                val list = legalAddress.usa_states?.map { it.state_name!! }?.toTypedArray() ?: return
                CMDialogUtil.showListView(this, list, R.string.select_state) { index ->
                    if (v.id == R.id.buttonFormationState) {
                        selectedFormationState = legalAddress.usa_states!![index]
                    } else {
                        selectedDomesticState = legalAddress.usa_states!![index]
                    }
                }
            }

            // The order is only sent when checkValid passes.
            R.id.buttonContinue -> {
                if (checkValid()) {
                    callAPISaveRegisterAddress()
                }
            }
        }
    }

    /**
     * Only the company name is checked. Any other field may be empty when the order is sent.
     */
    private fun checkValid(): Boolean{
        if (viewBinding.textInputCompanyName.text.isNullOrBlank()){
            CMDialogUtil.showSimpleDialog(this, R.string.msg_ask_input_company_name)
            return false
        }
        return true
    }

    /**
     * Unlike reloadData, this has no fallback to 1, so location_id is null when no location or
     * product is set. The contract term "yearly" matches the label set in initView. On success,
     * the three message texts from CMProductPrice are shown. On failure, the views keep their old
     * text.
     */
    private fun callAPIGetPriceOfAddress(){
        val request = SaveClevverProductRequest()
        request.location_id = selectedLocation?.location_id ?: selectedProduct?.location_id
        request.registered_id = selectedLegalAddress?.registered_id
        request.tariff = selectedPostboxType
        request.contract_term = "yearly"
        PostboxBusiness.getPriceOfLegalAddress(this, request){isSuccess, body ->
            if (isSuccess){
                body!!.result.let {res->
                    res as CMProductPrice
                    viewBinding.textPriceForLegalAddr.setText(res.registered_address_message)
                    viewBinding.textPriceForPostbox.setText(res.postbox_message)
                    viewBinding.textUntouchableDeposit.setText(res.untouchable_deposit_message)
                }
            }
        }
    }

    /**
     * Requires selectedLocation to be set, because it is read with !!. Only type-3 locations add
     * the formation, domestic and correspondence fields.
     */
    private fun callAPISaveRegisterAddress(){
        val request = SaveClevverProductRequest()
        request.location_id = selectedLocation!!.location_id
        request.registered_id = selectedLegalAddress?.registered_id
        request.contract_term = "yearly"
        request.company = viewBinding.textInputCompanyName.text.toString()
        request.tariff = selectedPostboxType
        request.type = "legal_address"
        if (selectedLocation!!.location_type == 3){
            // No date chosen leaves the formation fields unset. A value of "03/07/2020" gives
            // month 3, day 7 and year 2020.
            selectedDateOfFormation?.let {
                val splits = it.split("/")
                request.formation_month = splits[0].toInt()
                request.formation_day = splits[1].toInt()
                request.formation_year = splits[2].toInt()
            }

            request.entity_type = selectedEntityType?.item_code
            request.formation_state = selectedFormationState?.state_code
            request.domestic_address1 = viewBinding.layoutInputDomesticAddress.textInputDomesticAddressLine1.text.toString()
            request.domestic_address2 = viewBinding.layoutInputDomesticAddress.textInputDomesticAddressLine2.text.toString()
            request.domestic_city = viewBinding.layoutInputDomesticAddress.textInputDomesticCity.text.toString()
            request.domestic_country = selectedDomesticCountry?.country_code
            // A picked US state wins. Otherwise, for example after a non-US country has cleared
            // the state, the typed state text is sent.
            request.domestic_state = selectedDomesticState?.state_code ?: viewBinding.layoutInputDomesticAddress.textInputDomesticState.text.toString()
            request.domestic_zipcode = viewBinding.layoutInputDomesticAddress.textInputDomesticZip.text.toString()

            request.your_first_name = inputCorrespondaceAddressLayout.binding.textInputFirstName.text.toString()
            request.your_last_name = inputCorrespondaceAddressLayout.binding.textInputLastName.text.toString()
            request.your_email = inputCorrespondaceAddressLayout.binding.textInputEmail.text.toString()
            request.your_address_line1 = inputCorrespondaceAddressLayout.binding.textInputAddressLine1.text.toString()
            request.your_address_line2 = inputCorrespondaceAddressLayout.binding.textInputAddressLine2.text.toString()
            request.your_city = inputCorrespondaceAddressLayout.binding.textInputCity.text.toString()
            request.your_phone = inputCorrespondaceAddressLayout.binding.textInputPhone.text.toString()
            request.your_zipcode = inputCorrespondaceAddressLayout.binding.textInputZip.text.toString()
            request.your_country = inputCorrespondaceAddressLayout.selectedCountry?.country_code
            // The same rule applies to the correspondence form: its picked state, else its typed
            // state text.
            request.your_state = inputCorrespondaceAddressLayout.selectedState?.state_code ?: inputCorrespondaceAddressLayout.binding.textInputState.text.toString()
        }
        // Sends the assembled request to PostboxBusiness.orderProduct.
        PostboxBusiness.orderProduct(this, request)
    }

    /**
     * With monthOfYear 0 and dayOfMonth 5, the stored text starts "01/05/" followed by the
     * four-digit year.
     */
    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // DatePicker months are zero-based
        val date = String.format(
            java.util.Locale.getDefault(), "%02d/%02d/%d",
            monthOfYear + 1, dayOfMonth, year
        )
        selectedDateOfFormation = date
    }
}
