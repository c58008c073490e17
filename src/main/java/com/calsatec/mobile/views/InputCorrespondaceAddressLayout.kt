/*
 * Correspondence address form in which the country decides which state input is shown. After
 * inflation it binds its layout and wires the country and state buttons to list dialogs. The host
 * must call setActivity, setCountries and setUsaStates first, because the dialogs and the prefill
 * read them. showCurrentAddress fills the text fields and then assigns selectedCountry, whose
 * setter swaps the state picker and the typed field. Last it fills whichever state input is
 * showing.
 */
package com.calsatec.mobile.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.LinearLayoutCompat
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.databinding.LayoutInputCorrespondanceAddressBinding
import com.calsatec.mobile.extensions.isHidden
import com.calsatec.mobile.models.CMCountry
import com.calsatec.mobile.models.USAState
import com.calsatec.mobile.models.UserAddress
import com.calsatec.mobile.utils.CMDialogUtil

/**
 * Correspondence address form. A US country shows the state picker, any other country the typed
 * state field, the same way as the domestic address of the legal address screen.
 */
class InputCorrespondaceAddressLayout(context: Context, attrs: AttributeSet) :
    LinearLayoutCompat(context, attrs) {
    lateinit var binding: LayoutInputCorrespondanceAddressBinding
    /**
     * Stays null until setActivity runs, so a picker tap before that throws at the !! in the click
     * listeners.
     */
    private var activity: BaseActivity<*>? = null
    private var countries: List<CMCountry> = emptyList()
    private var usaStates: List<USAState> = emptyList()

    /**
     * A non-US country clears the picked state so the typed state is sent; a US country clears
     * the typed state.
     */
    var selectedCountry: CMCountry? = null
        set(value) {
            field = value
            // Assigning null only stores it: the button text, the field visibility and both state
            // inputs keep their last values.
            value?.let {
                binding.buttonCountry.text = it.country_name
                val isUSA = it.country_code == "US"
                binding.buttonState.isHidden = !isUSA
                binding.textInputState.isHidden = isUSA
                if (isUSA) {
                    binding.textInputState.text = null
                } else
                    this.selectedState = null
            }
        }

    var selectedState: USAState? = null
        set(value) {
            field = value
            binding.buttonState.text = value?.state_name
        }

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = LayoutInputCorrespondanceAddressBinding.bind(this)
        binding.buttonCountry.setOnClickListener {
            // Each country name must be non-null, or building the dialog rows throws. The rows
            // keep list order, so the tapped index maps straight back to an entry.
            CMDialogUtil.showListView(activity!!, countries.map { it.country_name!! }.toTypedArray(), R.string.select_country) { index ->
                selectedCountry = countries[index]
            }
        }
        binding.buttonState.setOnClickListener {
            CMDialogUtil.showListView(activity!!, usaStates.map { it.state_name!! }.toTypedArray(), R.string.select_state) { index ->
                selectedState = usaStates[index]
            }
        }
    }

    /**
     * The pickers open their lists on this activity.
     */
    fun setActivity(activity: BaseActivity<*>) {
        this.activity = activity
    }

    fun setCountries(countries: List<CMCountry>) {
        this.countries = countries
    }

    fun setUsaStates(usaStates: List<USAState>) {
        this.usaStates = usaStates
    }

    /**
     * Prefills the form from the saved address. The name splits at its first space; the country is
     * matched by name (US when none matches) and the region by state name or code.
     */
    fun showCurrentAddress(address: UserAddress) {
        // Worked split: "a b c" gives first name "a" and last name "b c". A name with no space
        // becomes the first name with an empty last name, and a null name leaves both fields
        // empty.
        val name = address.shipment_address_name ?: ""
        binding.textInputFirstName.setText(name.substringBefore(" "))
        binding.textInputLastName.setText(name.substringAfter(" ", ""))
        binding.textInputAddressLine1.setText(address.shipment_street)
        binding.textInputCity.setText(address.shipment_city)
        binding.textInputZip.setText(address.shipment_postcode)
        binding.textInputPhone.setText(address.shipment_phone_number)
        // A blank shipment country falls back to the account's country_name.
        val countryName = if (address.shipment_country_name.isNullOrBlank()) address.country_name else address.shipment_country_name
        // With no match the US entry is used. If the list holds no US entry, first throws
        // NoSuchElementException, so setCountries must run before this.
        selectedCountry = countries.firstOrNull { it.country_name == countryName } ?: countries.first { it.country_code == "US" }
        if (selectedCountry!!.country_code == "US") {
            // The region may hold either the state's name or its code. With no match the first
            // state is used, and an empty list throws.
            selectedState = usaStates.firstOrNull { it.state_name == address.shipment_region || it.state_code == address.shipment_region } ?: usaStates.first()
        } else {
            binding.textInputState.setText(address.shipment_region)
        }
    }
}
