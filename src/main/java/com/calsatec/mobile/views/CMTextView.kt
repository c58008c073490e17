/*
 * Plain AppCompat text view subclass that adds no behaviour of its own.
 */
package com.calsatec.mobile.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class CMTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs)
