/*
 * Helpers for View, TextView, ImageView and Intent: visibility as a Boolean, localized text set by
 * string key, compound drawables, tinting, underlined text, targeting an activity by class name in
 * another package, and rounded-rectangle backgrounds built from GradientDrawable. Like the
 * EditText hint key, the text key is kept in the view's tag, so one view holds only one such key
 * at a time.
 */
package com.calsatec.mobile.extensions

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.calsatec.mobile.R
import com.calsatec.mobile.utils.CMCommonUtils
import com.calsatec.mobile.utils.LanguageUtil
import com.calsatec.mobile.utils.UIUtils

var View.isHidden : Boolean
    get() {
        // Only GONE counts as hidden; an INVISIBLE view reports false, and setting false always
        // forces VISIBLE.
        return this.visibility == View.GONE
    }
    set(value) {
        visibility = if (value) View.GONE else View.VISIBLE
    }

var TextView.textKey : Int?
    get() {
        return tag as? Int
    }
    set(value) {
        // Assigning null leaves both tag and text unchanged.
        value?.let {
            this.tag = value
            this.text = LanguageUtil.getString(value)
        }
    }

fun TextView.setImage(start : Int = 0,top : Int = 0,end : Int = 0,bottom : Int = 0){
    setCompoundDrawablesRelativeWithIntrinsicBounds(start,top,end,bottom)
}

fun TextView.setImage(start : Drawable? = null,top : Drawable? = null,end : Drawable? = null,bottom : Drawable? = null){
    setCompoundDrawablesRelativeWithIntrinsicBounds(start,top,end,bottom)
}

fun ImageView.setImageColor(color : Int){
    // color is a color resource id, not an ARGB value; it is resolved through context.getColor
    // before the filter is applied.
    setColorFilter(context.getColor(color), PorterDuff.Mode.SRC_ATOP)
}

fun TextView.setUnderlineText(text : String){
    this.setText(CMCommonUtils.fromHtml("<u>$text</u>"))
}

fun Intent.setModuleClass(activityPath: String){
    // The component belongs to another application package. activityPath is relative to
    // com.calsatec.module.activities.
    this.setClassName("io.clevver.todoapp","com.calsatec.module.activities.$activityPath");
}

/**
 * Both colors are resource ids; with the default transparent borderColor, a nonzero border width
 * draws no visible stroke.
 */
fun View.setRounded(radius : Float = 0f,border : Int = 0,borderColor : Int = R.color.transparent,backGroundColor : Int = R.color.white){
    val shape = GradientDrawable()
    shape.shape = GradientDrawable.RECTANGLE
    shape.setColor(context.getColorStateList(backGroundColor))
    shape.cornerRadius = radius
    shape.setStroke(border,context.getColorStateList(borderColor))
    this.background = shape
}

fun View.setRounded(topLeft : Float = 0f,topRight : Float = 0f ,bottomLeft : Float = 0f,bottomRight : Float = 0f, backGroundColor : Int = R.color.white){
    val shape = GradientDrawable()
    shape.shape = GradientDrawable.RECTANGLE
    shape.setColor(context.getColorStateList(backGroundColor))
    // cornerRadii takes x,y pairs clockwise from top-left, so each radius is repeated, e.g.
    // topLeft=8f fills the first two slots with 8f.
    shape.cornerRadii = floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft)
    this.background = shape
}

fun View.setRoundedButton(radius: Float = 0f, backgroundColor: Int = R.color.white) {
    val shape = GradientDrawable()
    shape.setColor(context.getColorStateList(backgroundColor))
    shape.cornerRadius = radius
    val myColor = context.getColor(R.color.black_transparent)
    this.background = UIUtils.getBackgroundDrawable(myColor, shape)

}
