package com.calsatec.mobile.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * App button. Its text is set from a string key with the textKey extension.
 */
class CMButton(context: Context, attrs: AttributeSet) : AppCompatButton(context, attrs)
