/*
 * Shows the signed-in user's account dashboard (email, account id, balance, language) and a
 * product list that can be narrowed by category, country and search text. reloadData fetches the
 * user profile, picks the current language, then calls callAPIGetDashboardInfo, which rebuilds the
 * category and country pick lists and feeds the adapter. The selection dialogs in onClick map
 * position 0 to "no filter" and any other position into those lists. A language change saves the
 * profile, reloads the strings and recreates the activity. gotoProduct routes a product id to
 * finishing this screen, launching another app or its store page, or opening a web page.
 */
package com.calsatec.mobile.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import com.blongho.country_data.World
import com.calsatec.mobile.ConfigApp
import com.calsatec.mobile.R
import com.calsatec.mobile.adapters.DashboardAdapter
import com.calsatec.mobile.business.BaseBusiness
import com.calsatec.mobile.business.InformationBusiness
import com.calsatec.mobile.business.UserSettingBusiness
import com.calsatec.mobile.business.request.DashboardRequest
import com.calsatec.mobile.business.request.UpdateUserProfileRequest
import com.calsatec.mobile.databinding.ActivityDashboardBinding
import com.calsatec.mobile.extensions.textKey
import com.calsatec.mobile.models.CMCountry
import com.calsatec.mobile.models.CMLanguage
import com.calsatec.mobile.models.CMProduct
import com.calsatec.mobile.models.CustomerInfo
import com.calsatec.mobile.models.DashboardInfo
import com.calsatec.mobile.utils.CMCommonUtils
import com.calsatec.mobile.utils.CMDialogUtil
import com.calsatec.mobile.utils.CMUserUtils
import com.calsatec.mobile.utils.LanguageUtil

class DashboardActivity : BaseActivity<ActivityDashboardBinding>(ActivityDashboardBinding::inflate) {

    private var userInfo: CustomerInfo? = null

    private var dashboardAdapter: DashboardAdapter? = null

    private var selectedLanguage: CMLanguage? = null

    private var selectedCountry: CMCountry? = null

    private var selectedProduct: CMProduct? = null //if it = null, it's all category selected

    private var dashboardInfo: DashboardInfo? = null

    /**
     * Index 0 is always a name-only "all categories" entry with no product_id, so dialog position
     * p above 0 matches list_products_category[p - 1].
     */
    var categoryProducts = arrayListOf<CMProduct>() //combine 2 lists

    /**
     * Index 0 is a name-only "all countries" entry with no id; positions above 0 index this list
     * directly.
     */
    var countries = arrayListOf<CMCountry>()

    override var titleKey = R.string.dashboard

    override fun initView() {
        super.initView()

        // Initialises the country-data library with this context so its lookups can be used.
        World.init(this)

        viewBinding.textGeneralHeader.textKey = R.string.general
        viewBinding.accountIdView.titleKey = R.string.account_id
        viewBinding.emailView.titleKey = R.string.email
        viewBinding.accountBalanceView.titleKey = R.string.account_balance
        viewBinding.languageView.titleKey = R.string.language
        viewBinding.textViewMessages.textKey = R.string.view_messages


        // Filled at once from locally stored user data, before any network call; the account id is
        // null when no account status is stored.
        viewBinding.emailView.content = CMUserUtils.getEmail()
        viewBinding.accountIdView.content = CMUserUtils.getAccountStatus()?.customer_code

        viewBinding.languageView.setOnChangeClick(buttonChangeLanguageClick)

        dashboardAdapter = DashboardAdapter(this@DashboardActivity)
        viewBinding.recyclerView.adapter = dashboardAdapter
        viewBinding.recyclerView.isNestedScrollingEnabled = true

        viewBinding.buttonSelectProduct.setPlaceholderKey(R.string.select_product_category)
        viewBinding.buttonSelectCountry.setPlaceholderKey(R.string.select_country)

        // Leaving the keyboard with back clears the query and refetches, so the list is not left
        // filtered by text the user abandoned.
        viewBinding.textInputSearch.mOnImeBack = { _, _ ->
            viewBinding.textInputSearch.setText("")
            callAPIGetDashboardInfo()
        }

        // Returning false leaves the event unconsumed, so the default editor-action handling still
        // runs after the search.
        viewBinding.textInputSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                callAPIGetDashboardInfo()
            }
            false
        }
    }

    /**
     * The profile is fetched before the dashboard because callAPIGetDashboardInfo formats the
     * balance with userInfo's currency sign; nothing is loaded if this request fails.
     */
    override fun reloadData() {
        UserSettingBusiness.getUserInformation(this) { isSuccess, response ->
            if (isSuccess) {
                this.userInfo = response!!.result as CustomerInfo

                //languages
                val language = if (this.userInfo!!.language == null) {
                    null
                } else {
                    // Picks the entry whose code equals the customer's language, or "EN-GB" when
                    // the customer has none set; first throws if no entry has that code.
                    this.userInfo!!.language!!.first { it.code == (this.userInfo?.customer?.language ?: "EN-GB") }
                }

                setSelectedLanguage(language)

                callAPIGetDashboardInfo()
            }
        }
    }

    /**
     * Builds the request from the current filters: a null product or country means that filter is
     * not applied, and the enquiry is the search text, which may be empty.
     */
    private fun callAPIGetDashboardInfo() {
        val request = DashboardRequest()

        request.product_id = this.selectedProduct?.product_id
        request.country_id = this.selectedCountry?.id
        request.enquiry = viewBinding.textInputSearch.text.toString()

        InformationBusiness.getDashboardInfo(this, request) { isSuccess, response ->
            if (isSuccess) {
                this.dashboardInfo = response!!.result as DashboardInfo

                //product category list
                this.categoryProducts.clear()
                // Rebuilt on each successful response so the dialogs always match the latest
                // category and country lists.
                this.categoryProducts.add(
                    CMProduct(
                        product_name = LanguageUtil.getString(R.string.all_categories)
                    )
                )
                this.categoryProducts.addAll(this.dashboardInfo!!.list_products_category!!)

                //countries list
                this.countries.clear()
                this.countries.add(
                    CMCountry(
                        country_name = LanguageUtil.getString(R.string.all_country)
                    )
                )
                this.countries.addAll(this.dashboardInfo!!.list_location_countries!!)

                //account balance
                viewBinding.accountBalanceView.content = (
                    CMCommonUtils.formatCurrency(
                        this.dashboardInfo!!.total_saldo,
                        currencySign = this.userInfo?.currency?.currency_sign
                    )
                )

                // The adapter receives the full result list on every response, whatever filter is
                // selected.
                this.dashboardAdapter!!.setClevverProducts(this.dashboardInfo!!.result_list!!)

                // With no category selected, active products of all categories are merged:
                // categories with 2, 0 and 3 active products give 5 items, and the available list
                // is cleared.
                if (this.selectedProduct == null) {
                    //get all active products of all categories
                    val activeItems = arrayListOf<CMProduct>()
                    dashboardInfo!!.result_list!!.forEach {
                        if (!it.list_active_products.isNullOrEmpty()) {
                            activeItems.addAll(it.list_active_products!!)
                        }
                    }
                    this.dashboardAdapter!!.setActiveProducts(activeItems.toTypedArray())
                    this.dashboardAdapter!!.setAvailableProducts(null)
                } else {
                    //result of the same category as the selected product
                    val dashboardResult = this.dashboardInfo!!.result_list!!.first {
                        // Expects the selected category in the new results; first throws if it is
                        // missing.
                        it.product_id == this.selectedProduct!!.product_id
                    }
                    this.dashboardAdapter!!.setActiveProducts(dashboardResult.list_active_products!!)
                    this.dashboardAdapter!!.setAvailableProducts(dashboardResult.list_available_products)
                }
            }

            // Runs even when the request fails, so the adapter redraws with whatever data it
            // already holds.
            this.dashboardAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Saves the language first; only after success are the label updated and the language strings
     * reloaded, and recreate runs only once they load, so every text on screen is resolved again
     * in the new language.
     */
    private fun callAPISaveChangeProfile(selectedLanguage: CMLanguage) {
        val request = UpdateUserProfileRequest()
        request.setLanguage(selectedLanguage.code)
        BaseBusiness.defaultExecute(
            this,
            "api/update_customer_profile",
            request
        ) { isSuccess, _ ->
            if (isSuccess) {
                setSelectedLanguage(selectedLanguage)
                InformationBusiness.getLanguage(
                    this,
                    true
                ) { isLanguageLoaded, _ ->
                    if (isLanguageLoaded) {
                        recreate()
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // Assumes a non-null view; the id picks which control was tapped.
        when (v!!.id) {
            R.id.textViewMessages -> startActivity(
                Intent(
                    this@DashboardActivity,
                    DashboardMessagesActivity::class.java
                )
            )

            // Position 0 clears the country filter; any pick triggers a new dashboard request.
            R.id.buttonSelectCountry -> {
                CMDialogUtil.showListView(
                    this,
                    this.countries.map { it.country_name!! }.toTypedArray(),
                    R.string.select_country
                ) { position ->
                    this.selectedCountry = if (position == 0) {
                        null
                    } else {
                        this.countries[position]
                    }

                    callAPIGetDashboardInfo()
                }
            }

            R.id.buttonSelectProduct -> {
                // Names are taken before the dialog opens, so the chosen position indexes the same
                // list when the button label is set.
                val productNames = this.categoryProducts.map { it.product_name!! }
                CMDialogUtil.showListView(
                    this,
                    productNames.toTypedArray(),
                    R.string.select_product_category
                ) { position ->
                    if (position == 0) {
                        // Returning to all categories is handled locally without a network call,
                        // repeating the merge of active products done in callAPIGetDashboardInfo.
                        this.selectedProduct = null
                        this.dashboardAdapter!!.setAvailableProducts(null)

                        val activeItems = arrayListOf<CMProduct>()
                        dashboardInfo!!.result_list!!.forEach {
                            if (!it.list_active_products.isNullOrEmpty()) {
                                activeItems.addAll(it.list_active_products!!)
                            }
                        }
                        this.dashboardAdapter!!.setActiveProducts(activeItems.toTypedArray())

                        this.dashboardAdapter!!.notifyDataSetChanged()
                    } else {
                        // Offset by one for the placeholder: position 3 selects
                        // list_products_category[2].
                        showSelectProduct(
                            this.dashboardInfo!!
                                .list_products_category!![position - 1]
                        )
                    }

                    // Set in both branches, including when showSelectProduct navigates away
                    // instead of filtering.
                    viewBinding.buttonSelectProduct.text = productNames[position]
                }
            }
        }
    }

    /**
     * A null language leaves the label content null.
     */
    private fun setSelectedLanguage(language: CMLanguage?) {
        this.selectedLanguage = language
        viewBinding.languageView.content = language?.name
    }

    /**
     * Returns without a dialog when the profile or its language list is not loaded yet, for
     * example before reloadData has succeeded.
     */
    private val buttonChangeLanguageClick = View.OnClickListener {
        CMDialogUtil.showListView(
            this,
            this.userInfo?.language?.map { it.name!! }?.toTypedArray() ?: return@OnClickListener,
            R.string.select_language,
        ) { position ->
            val selectedLanguage = this.userInfo!!.language!![position]
            // Picking the language already in use does nothing.
            if (selectedLanguage.code != this.selectedLanguage?.code) {
                callAPISaveChangeProfile(selectedLanguage)
            }
        }
    }

    /**
     * Products with id 1, 2 or 13 filter the list in place to their category's active and
     * available products; any other id, or isShowAvailableProduct set to false, goes to
     * gotoProduct instead.
     */
    fun showSelectProduct(product: CMProduct, isShowAvailableProduct: Boolean = true) {
        if (isShowAvailableProduct) {
            if (product.product_id!! == 1 || product.product_id == 2 || product.product_id == 13) {
                // Expects a result with the same product_id; first throws if none matches.
                val dashboardResult = this.dashboardInfo!!.result_list?.first {
                    it.product_id == product.product_id
                }
                this.dashboardAdapter!!.setActiveProducts(dashboardResult?.list_active_products!!)
                this.dashboardAdapter!!.setAvailableProducts(dashboardResult!!.list_available_products)

                // Recorded only after the adapter is updated, so a later refetch keeps this
                // category filter.
                this.selectedProduct = product

                this.dashboardAdapter!!.notifyDataSetChanged()
            } else {
                gotoProduct(product.product_id!!)
            }
        } else {
            gotoProduct(product.product_id!!)
        }
    }

    /**
     * Ids without a branch here do nothing.
     */
    fun gotoProduct(productId: Int) {
        when (productId) {
            1 -> {
                // Returns RESULT_OK to the launching activity and closes the dashboard.
                setResult(Activity.RESULT_OK)
                finish()
            }

            2 -> {
                // Null when the package is not installed, in which case its store page is opened
                // instead.
                val launchIntent = this.packageManager.getLaunchIntentForPackage("io.clevver.phone")

                if (launchIntent != null) { // null pointer check in case package name was not found
                    // NEW_TASK starts the other app in its own task rather than on top of this
                    // one.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The session key, sign-in type, Auth0 flag and email are handed over as
                    // extras, so the launched app receives this user's session details.
                    launchIntent.putExtra("Session-Key", CMUserUtils.getSessionKey())
                    launchIntent.putExtra(
                        "PREF_SIGN_IN_TYPE",
                        CMUserUtils.getSignInType()
                    )
                    launchIntent.putExtra(
                        "PREF_ENABLE_AUTH0",
                        CMUserUtils.getEnableAuth0()
                    )
                    launchIntent.putExtra("PREF_EMAIL", CMUserUtils.getEmail())
                    startActivity(launchIntent)
                } else {
                    val i = Intent(Intent.ACTION_VIEW)
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The market scheme opens the store listing for that package.
                    i.data = Uri.parse("market://details?id=io.clevver.phone")
                    startActivity(i)
                }
            }

            3 -> {
                // Ids 3 and 5 open paths under ConfigApp.BASE_URL with whatever app handles
                // ACTION_VIEW for that URL.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(ConfigApp.BASE_URL + "office")
                    )
                )
            }

            4 -> { //company
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.vendor.example/products/company-incorporation-service")
                    )
                )
            }

            5 -> { //banking
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(ConfigApp.BASE_URL + "banking")
                    )
                )
            }
        }
    }

    override fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }
}
