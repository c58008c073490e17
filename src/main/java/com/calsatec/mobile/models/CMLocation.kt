package com.calsatec.mobile.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A postbox location. location_type 3 is a US location that needs the company address.
 */
@Parcelize
class CMLocation(
    var id: Int? = null,
    var location_id: Int? = null,
    var location_name: String? = null,
    var location_type: Int? = null,
    var country_name: String? = null,
    var address: String? = null
) : Parcelable
