/*
 * One side-menu entry: icon resource, title text and numeric type.
 */
package com.calsatec.mobile.views

data class CMMenuItem(
    var icon: Int,
    var title: String,
    var type: Int
)
