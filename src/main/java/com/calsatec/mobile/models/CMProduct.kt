package com.calsatec.mobile.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A product category or a product of the customer. A product with a country_code shows that
 * country's flag, otherwise the image at image_path.
 */
@Parcelize
class CMProduct(
    var product_id: Int? = null,
    var product_name: String? = null,
    var name: String? = null,
    var location_id: Int? = null,
    var location: String? = null,
    var country: String? = null,
    var country_code: String? = null,
    var postbox_name: String? = null,
    var image_path: String? = null
) : Parcelable
