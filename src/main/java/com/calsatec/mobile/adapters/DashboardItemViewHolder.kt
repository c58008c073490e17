/*
 * Binds one row of the dashboard's sectioned list in one of two ways, chosen by which property is
 * set. Assigning dashboardResults fills the name and a rounded image and hides the detail lines.
 * Assigning product fills every text, picks a flag or a remote image, and shows only the lines
 * that have text. Each setter also installs the row's click listener, which calls back into the
 * owning DashboardActivity. A product row in section 0 opens the product; in other sections it
 * either asks to add the product and starts a setup screen, or shows it for selection.
 */
package com.calsatec.mobile.adapters

import android.content.Intent
import android.widget.ImageView
import com.afollestad.sectionedrecyclerview.SectionedViewHolder
import com.blongho.country_data.World
import com.calsatec.mobile.MyApplication
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.activities.DashboardActivity
import com.calsatec.mobile.activities.addresses.SaveLegalAddressActivity
import com.calsatec.mobile.activities.postbox.SavePostBoxLocationActivity
import com.calsatec.mobile.constant.SetupProcessType
import com.calsatec.mobile.databinding.ItemClevverProductBinding
import com.calsatec.mobile.extensions.isHidden
import com.calsatec.mobile.extensions.setRounded
import com.calsatec.mobile.models.CMLocation
import com.calsatec.mobile.models.CMProduct
import com.calsatec.mobile.models.DashboardResults
import com.calsatec.mobile.utils.CMDialogUtil
import com.calsatec.mobile.utils.RoundedTransformation
import com.calsatec.mobile.views.CMTextView
import com.squareup.picasso.Picasso

/**
 * Holds the owning DashboardActivity so click handlers can reach its product list, its select
 * button and its navigation methods.
 */
class DashboardItemViewHolder(
    val activity: DashboardActivity,
    val viewBinding: ItemClevverProductBinding
) : SectionedViewHolder(viewBinding.root) {

    /**
     * Index of the section this row belongs to; it is read only when a product row is clicked, so
     * the adapter must assign it before then.
     */
    var section = 0

    var dashboardResults: DashboardResults? = null
        set(value) {
            field = value
            // Assigning null stores null but leaves the views and click listener from the earlier
            // binding in place.
            value?.let { item ->
                val radius = MyApplication.INSTANCE.resources
                    .getDimension(R.dimen.spacing_10dp).toInt()

                viewBinding.run {
                    textName.text = item.product_name
                    // The rounded transformation uses the spacing_10dp dimension cut to whole
                    // pixels as its radius, and the notification icon shows until the image
                    // arrives.
                    Picasso.get().load(item.image_url)
                        .transform(RoundedTransformation(radius, 0))
                        .placeholder(R.drawable.icon_notification)
                        .into(imageView)

                    // Draws a border of spacing_1dp width in the highlight colour around the
                    // image, with the same 10dp corner radius as the load transformation.
                    imageView.setRounded(
                        MyApplication.INSTANCE.resources
                            .getDimension(R.dimen.spacing_10dp),
                        MyApplication.INSTANCE.resources
                            .getDimension(R.dimen.spacing_1dp).toInt(),
                        R.color.main_high_light_color
                    )

                    // Result rows show only a name and an image, so all three detail lines are
                    // hidden.
                    textCountry.isHidden = true
                    textLocation.isHidden = true
                    textProductId.isHidden = true

                    itemView.setOnClickListener {
                        // Looks up the matching product in the activity's categoryProducts at
                        // click time; first throws NoSuchElementException if no product has this
                        // product_id.
                        val product =
                            activity.categoryProducts.first { it.product_id == item.product_id }

                        // The select button takes the product's name before the activity shows the
                        // selection.
                        activity.viewBinding.buttonSelectProduct.text =
                            product.product_name

                        activity.showSelectProduct(product)
                    }
                }
            }
        }

    var product: CMProduct? = null
        set(value) {
            field = value
            value?.let { item ->
                val txtName: CMTextView = itemView.findViewById(R.id.textName)
                val image: ImageView = itemView.findViewById(R.id.imageView)
                val txtCountry: CMTextView = itemView.findViewById(R.id.textCountry)
                val textLocation: CMTextView = itemView.findViewById(R.id.textLocation)
                val textProductId: CMTextView = itemView.findViewById(R.id.textProductId)

                // A country code wins over an image path: the row shows a flag when a code is
                // present, otherwise a remote image, otherwise nothing new is loaded.
                when {
                    !item.country_code.isNullOrBlank() -> {
                        // Cancels any Picasso load still pending for this recycled ImageView, so
                        // it cannot overwrite the flag when it finishes.
                        Picasso.get().cancelRequest(image)
                        image.setImageResource(
                            World.getFlagOf(
                                item.country_code!!
                            )
                        )
                    }
                    !item.image_path.isNullOrBlank() -> {
                        // fit() scales the downloaded image to the ImageView's bounds before the
                        // corners are rounded.
                        Picasso.get().load(item.image_path)
                            .fit()
                            .transform(
                                RoundedTransformation(
                                    MyApplication.INSTANCE.resources
                                        .getDimension(R.dimen.spacing_10dp).toInt(), 0
                                )
                            )
                            .placeholder(R.drawable.icon_notification)
                            .into(image)
                    }
                }

                image.setRounded(
                    MyApplication.INSTANCE.resources
                        .getDimension(R.dimen.spacing_10dp),
                    MyApplication.INSTANCE.resources
                        .getDimension(R.dimen.spacing_1dp).toInt(),
                    R.color.main_high_light_color,
                )
                txtName.text = item.name
                txtCountry.text = item.country
                textLocation.text = item.location
                textProductId.text = item.postbox_name

                // Each detail line is shown only when its text is non-blank, so a recycled row
                // never keeps a line visible from an earlier product.
                txtCountry.isHidden = item.country.isNullOrBlank()
                textLocation.isHidden = item.location.isNullOrBlank()
                textProductId.isHidden = item.postbox_name.isNullOrBlank()

                // The listener reads section and product when clicked, not when bound, so it
                // always acts on the row's latest values.
                itemView.setOnClickListener {
                    if (section == 0) {
                        activity.gotoProduct(product!!.product_id!!)
                    } else {
                        // Two product ids lead to a confirm dialog and a setup screen; every other
                        // id is shown for selection.
                        when (product!!.product_id!!) {
                            1 -> {
                                CMDialogUtil.showSimpleConfirmDialog(
                                    activity, R.string.msg_ask_add_product
                                ) {
                                    // Nothing starts unless the callback's flag is true.
                                    if (it) {
                                        val intent = Intent(
                                            activity,
                                            SavePostBoxLocationActivity::class.java
                                        )
                                        val postboxLocation = CMLocation().apply {
                                            id = product!!.location_id
                                            // Strips the literal prefix "Location: " from the
                                            // product's location, so "Location: X" becomes "X"; a
                                            // null location gives a null name.
                                            location_name =
                                                product!!.location?.replace("Location: ", "")
                                        }
                                        intent.putExtra(
                                            SavePostBoxLocationActivity.EXTRA_POSTBOX_LOCATION,
                                            postboxLocation
                                        )
                                        // Both setup screens receive SetupProcessType.AddNew as
                                        // their process type.
                                        intent.putExtra(
                                            BaseActivity.EXTRA_PROCESS_TYPE,
                                            SetupProcessType.AddNew
                                        )
                                        activity.startActivity(
                                            intent,
                                            5
                                        )
                                    }
                                }
                            }
                            13 -> {
                                CMDialogUtil.showSimpleConfirmDialog(
                                    activity, R.string.msg_ask_add_product
                                ) {
                                    if (it) {
                                        val intent = Intent(
                                            activity,
                                            SaveLegalAddressActivity::class.java
                                        )
                                        // Passes the whole product to the legal address screen,
                                        // while the other branch passes only a location built from
                                        // it.
                                        intent.putExtra(
                                            BaseActivity.EXTRA_PRODUCT_REGISTRATION,
                                            product
                                        )
                                        intent.putExtra(
                                            BaseActivity.EXTRA_PROCESS_TYPE,
                                            SetupProcessType.AddNew
                                        )
                                        activity.startActivity(
                                            intent,
                                            1
                                        )
                                    }
                                }
                            }
                            else -> {
                                // Passes false as the second argument, whereas the
                                // dashboardResults click relies on the default.
                                activity.showSelectProduct(product!!, false)
                            }
                        }
                    }
                }
            }
        }
}
