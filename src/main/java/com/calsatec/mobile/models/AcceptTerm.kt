package com.calsatec.mobile.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One term the customer confirms. confirmed_flag is 1 when accepted; a term with a
 * contract_template is opened for signing before it is saved.
 */
@Parcelize
class AcceptTerm(
    var type: String? = null,
    var confirmed_flag: Int? = null,
    var confirmed_text: String? = null,
    var contract_template: String? = null
) : Parcelable
