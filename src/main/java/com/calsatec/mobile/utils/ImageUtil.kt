/*
 * Crops bitmaps to circles.
 */
package com.calsatec.mobile.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader

object ImageUtil {

    /**
     * A circle cut from the centre of the bitmap.
     */
    fun getRoundBitmap(bitmap: Bitmap): Bitmap {
        val size = minOf(bitmap.width, bitmap.height)
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
            setLocalMatrix(Matrix().apply {
                // The shader is shifted so the largest centred square starts at the origin; e.g. a
                // 200×100 bitmap gives size 100 and a shift of -50 on x.
                setTranslate(-(bitmap.width - size) / 2f, -(bitmap.height - size) / 2f)
            })
        }
        // Centre and radius are half the square's side, so the circle touches all four edges and
        // the corners stay transparent.
        Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint)
        return output
    }
}
