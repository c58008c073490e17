/*
 * Holds helpers for ripple backgrounds and Base64 image encoding.
 */
package com.calsatec.mobile.utils

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.util.Base64
import java.io.ByteArrayOutputStream

object UIUtils {

    /**
     * The shape with a ripple of the given colour (an ARGB value) when pressed.
     */
    fun getBackgroundDrawable(color: Int, shape: Drawable): Drawable {
        // The shape serves as content, and with no mask the ripple is bounded by that content.
        return RippleDrawable(ColorStateList.valueOf(color), shape, null)
    }

    /**
     * Base64 of the bitmap as PNG, so transparency is kept.
     */
    fun encodeToBase64(bitmap: Bitmap): String {
        val output = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
        // NO_WRAP keeps the result on one line; PNG ignores the quality value 100.
        return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
    }
}
