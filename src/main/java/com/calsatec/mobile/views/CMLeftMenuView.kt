/*
 * Builds the side navigation menu. setup creates the adapter once and hands it an ordered list of
 * section header strings, then setUpItems fills a map from those same strings to each section's
 * entries. Which sections and entries appear depends on whether an enterprise color scheme is
 * stored, on the build's CLEVVER_TYPE and on the account status flags. Each entry carries a
 * numeric type alongside its icon and title. onFinishInflate binds the child views and must run
 * before setup, because setup uses the binding.
 */
package com.calsatec.mobile.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.LinearLayoutCompat
import com.calsatec.mobile.BuildConfig
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.adapters.LeftMenuAdapter
import com.calsatec.mobile.constant.ClevverAppType
import com.calsatec.mobile.databinding.LayoutMenuLeftBinding
import com.calsatec.mobile.extensions.hexColor
import com.calsatec.mobile.utils.CMUserUtils
import com.calsatec.mobile.utils.LanguageUtil.getString

class CMLeftMenuView(
    context: Context,
    attrs: AttributeSet
) : LinearLayoutCompat(context, attrs) {
    /**
     * Created by the first setup call and reused after that, so the recycler view keeps a single
     * adapter.
     */
    private var adapter: LeftMenuAdapter? = null
    private lateinit var viewBinding: LayoutMenuLeftBinding

    /**
     * Keys are the same localized strings that setup adds as headers, and a section is only put in
     * the map when its condition holds.
     */
    private fun setUpItems() {
        val items: HashMap<String, ArrayList<CMMenuItem>> = HashMap()
        val enterpriseColor = CMUserUtils.getEnterpriseColor()

        // The other-product section is added only when no enterprise color scheme is stored, the
        // same condition setup uses for its header.
        if (enterpriseColor == null) {
            val listEnterprise: ArrayList<CMMenuItem> = arrayListOf()
            listEnterprise.add(
                CMMenuItem(
                    R.drawable.ic_menu_mailbox,
                    getString(R.string.other_product),
                    0
                )
            )

            items[getString(R.string.other_product)] = listEnterprise
        }

        // Verification builds get no mailbox entries in the map.
        if (BuildConfig.CLEVVER_TYPE != ClevverAppType.Verification.value) {
            val mailboxes: ArrayList<CMMenuItem> = arrayListOf()
            mailboxes.add(
                CMMenuItem(
                    R.drawable.ic_menu_mailbox,
                    getString(R.string.postboxes),
                    1
                )
            )
            // The list is keyed under the mailbox string, while its single entry shows the
            // postboxes title.
            items[getString(R.string.mailbox)] = mailboxes
        }


        val general: ArrayList<CMMenuItem> = arrayListOf()

        general.add(
            CMMenuItem(
                R.drawable.ic_menu_manage_accounts,
                getString(R.string.account),
                2
            )
        )

        // A null account status fails the == false test, so the invoices and payment entries
        // require a known status whose sub-enterprise flag is false.
        if (CMUserUtils.getAccountStatus()?.isSubEnterpriseUser == false) {
            general.add(
                CMMenuItem(
                    R.drawable.ic_menu_invoices,
                    getString(R.string.invoices),
                    3
                )
            )

            general.add(
                CMMenuItem(
                    R.drawable.ic_menu_credit_card,
                    getString(R.string.payment),
                    4
                )
            )

        }

        items[getString(R.string.general)] = general



        // Type 5 belongs to the verification entry added below, so the postbox types here run from
        // 6 to 8.
        if (BuildConfig.CLEVVER_TYPE != ClevverAppType.Verification.value) {
            val postBoxes: ArrayList<CMMenuItem> = arrayListOf()

            postBoxes.add(
                CMMenuItem(
                    R.drawable.icon_menu_postbox,
                    getString(R.string.postbox_settings),
                    6
                )
            )
            postBoxes.add(
                CMMenuItem(
                    R.drawable.icon_menu_postbox,
                    getString(R.string.postboxes),
                    7
                )
            )
            postBoxes.add(
                CMMenuItem(
                    R.drawable.ic_menu_interface,
                    getString(R.string.interfaces),
                    8
                )
            )

            items[getString(R.string.postbox)] = postBoxes
        }

        // Only Mail builds get the services section, matching the same check in setup.
        if (BuildConfig.CLEVVER_TYPE == ClevverAppType.Mail.value) {
            val services: ArrayList<CMMenuItem> = arrayListOf()

            services.add(
                CMMenuItem(
                    R.drawable.ic_menu_verifications,
                    getString(R.string.verification),
                    5
                )
            )

            items[getString(R.string.services)] = services
        }
        val information: ArrayList<CMMenuItem> = arrayListOf()
        if (BuildConfig.CLEVVER_TYPE != ClevverAppType.Verification.value) {
            information.add(
                CMMenuItem(
                    R.drawable.ic_menu_price,
                    getString(R.string.postbox_pricing),
                    9
                )
            )


            information.add(
                CMMenuItem(
                    R.drawable.ic_menu_calculate_shipping,
                    getString(R.string.shipping_calculator),
                    10
                )
            )
        }

        information.add(
            CMMenuItem(
                R.drawable.icon_menu_term,
                getString(R.string.terms_and_conditions),
                11
            )
        )


        // As with the invoices check, a null account status leaves out the imprint entry.
        if (CMUserUtils.getAccountStatus()?.isEnterpriseUser == false) {
            information.add(
                CMMenuItem(
                    R.drawable.ic_menu_print,
                    getString(R.string.imprint),
                    12
                )
            )
        }



        information.add(
            CMMenuItem(
                R.drawable.ic_menu_faqs,
                getString(R.string.faqs),
                14
            )
        )

        information.add(
            CMMenuItem(
                R.drawable.ic_menu_logout,
                getString(R.string.logout),
                15
            )
        )
        items[getString(R.string.information)] = information
        // The adapter receives a fresh HashMap copy, and the safe call does nothing if no adapter
        // exists.
        adapter?.items = HashMap(items)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        viewBinding = LayoutMenuLeftBinding.bind(this)
        // The scheme color fills the recycler view, this layout and the header, so the menu shows
        // one uniform background.
        if (CMUserUtils.getEnterpriseColor() != null) {
            val backgroundItem =
                CMUserUtils.getEnterpriseColor()!!.COLOR_MENULIST_ITEM_VIEW_BACKGROUND.hexColor

            viewBinding.recyclerView.setBackgroundColor(backgroundItem)

            this.setBackgroundColor(backgroundItem)
            viewBinding.headerLayout.setBackgroundColor(backgroundItem)
        }
    }

    /**
     * Call this after inflation. Repeated calls keep the first adapter and its activity, but
     * rebuild both the headers and the items.
     */
    fun setup(activity: BaseActivity<*>) {
        if (adapter == null) {
            adapter = LeftMenuAdapter(activity)
            viewBinding.recyclerView.adapter = adapter
        }
        // The headers fix the section order, because the items map itself is unordered.
        val headers = arrayListOf<String>()
        if (CMUserUtils.getEnterpriseColor() == null) {
            headers.add(getString(R.string.other_product))
        }

        headers.add((getString(R.string.mailbox)))
        headers.add((getString(R.string.general)))
        headers.add((getString(R.string.postbox)))
        if (BuildConfig.CLEVVER_TYPE == ClevverAppType.Mail.value) {
            headers.add((getString(R.string.services)))
        }

        headers.add((getString(R.string.information)))
        adapter?.headers = headers
        setUpItems()
    }
}
