/*
 * Maps numeric postbox tariffs to display names.
 */
package com.calsatec.mobile.constant

object Constants {

    /**
     * Postbox type names. Index i is tariff i + 1.
     */
    val postboxTypes = arrayOf("Free", "Private", "Business")

    /**
     * The name of a tariff. Tariff 0 is a product without a postbox type; 5 is enterprise.
     */
    fun getPostboxType(type: Int): String {
        // 5 lies outside the array, so it is checked first; e.g. 2 gives postboxTypes[1],
        // "Private", while 0 or 4 give "None".
        if (type == 5) return "Enterprise"
        return postboxTypes.getOrNull(type - 1) ?: "None"
    }
}
