package com.calsatec.mobile.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A cloud/e-mail interface of the customer; the list is handed on as a parcelable extra.
 */
@Parcelize
class CMInterfaceCloud(var name: String? = null) : Parcelable
