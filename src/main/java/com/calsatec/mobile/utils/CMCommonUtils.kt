/*
 * Holds small helpers for HTML text, JSON parsing and money formatting.
 */
package com.calsatec.mobile.utils

import android.text.Spanned
import androidx.core.text.HtmlCompat
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Locale

object CMCommonUtils {

    /**
     * Legacy mode separates block elements such as paragraphs with blank lines.
     */
    fun fromHtml(html: String): Spanned {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Null for a null body or one that is not a JSON object.
     */
    fun getJsonObjectFromString(json: String?): JsonObject? {
        if (json == null) return null
        return try {
            // A valid array or primitive gives null through the safe cast, and malformed text
            // throws and is caught.
            JsonParser.parseString(json) as? JsonObject
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Formats amount × rate with two decimals, the sign first, e.g. "€9.90". The decimal separator
     * defaults to ".".
     */
    fun formatCurrency(
        amount: Double?,
        rate: Double? = null,
        currencySign: String? = null,
        decimalSeparator: String? = null
    ): String {
        val value = (amount ?: 0.0) * (rate ?: 1.0)
        val number = String.format(Locale.US, "%.2f", value).replace(".", decimalSeparator ?: ".")
        val sign = currencySign ?: ""
        // The minus moves in front of the sign; e.g. amount -5.0, rate 2.0 and sign "€" give
        // "-10.00", then "-€10.00".
        return if (number.startsWith("-")) "-$sign${number.substring(1)}" else "$sign$number"
    }
}
