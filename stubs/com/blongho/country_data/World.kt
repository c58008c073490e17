// Stand-in for the World country data library (not served here): every flag is the plain
// placeholder drawable flag_placeholder.
package com.blongho.country_data

import android.content.Context
import com.calsatec.mobile.R

object World {

    fun init(context: Context) {
    }

    /**
     * Every code gives the placeholder, unlike the library, which returns that country's flag.
     */
    fun getFlagOf(code: String): Int = R.drawable.flag_placeholder
}
