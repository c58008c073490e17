/*
 * Profile update body carrying only a language code, which Gson writes under the JSON key
 * language.
 */
package com.calsatec.mobile.business.request

import com.google.gson.annotations.SerializedName

class UpdateUserProfileRequest : BaseRequest() {

    @SerializedName("language")
    private var languageCode: String? = null

    fun setLanguage(code: String?) {
        languageCode = code
    }
}
