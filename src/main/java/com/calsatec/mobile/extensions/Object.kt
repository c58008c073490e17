/*
 * Standalone extensions on String, Drawable and Boolean that share no state: first-character
 * capitalization, hex color parsing, MD5 hex hashing, MIME lookup from a URL's file extension,
 * drawable tinting and mapping true/false to 1/0.
 */
package com.calsatec.mobile.extensions

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.webkit.MimeTypeMap
import com.calsatec.mobile.utils.DebugLog
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

val String.capitalize : String
    get() {
        return this.replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString()
        }
    }

/**
 * The string must omit the leading #, e.g. "FF0000" becomes "#FF0000"; an unparseable value makes
 * Color.parseColor throw IllegalArgumentException.
 */
val String.hexColor : Int
    get() {
        return Color.parseColor("#$this")
    }

val String.md5String : String
    get() {
        return try {
            val md = MessageDigest.getInstance("MD5")
            // Hex string, left-padded with zeros to 32 characters
            var md5 = BigInteger(1, md.digest(this.toByteArray(Charsets.UTF_8))).toString(16)
            // BigInteger drops leading zero digits, so a digest whose first byte is 0x0A yields 31
            // characters and this loop restores 32.
            while (md5.length < 32) md5 = "0$md5"
            md5
        } catch (e: NoSuchAlgorithmException) {
            DebugLog.e("MD5 "+e.localizedMessage)
            ""
        }
    }


fun String.mimeType(): String? {
    val extension = MimeTypeMap.getFileExtensionFromUrl(this)
    return if (extension != null) {
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    } else {
        null
    }
}

fun Drawable.setImageColor(color : Int) : Drawable {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
        // mutate() keeps the filter off other drawables sharing the same constant state; the same
        // instance is returned for chaining.
        this.mutate().colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)

    }else{
        this.mutate().setColorFilter(
            color,
            PorterDuff.Mode.SRC_ATOP
        )
    }
    return this
}

val Boolean.intValue : Int
    get() {
    return if (this) 1 else 0
}
