package com.calsatec.mobile.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.LinearLayoutCompat

/**
 * Base layout of the header and menu bars; subclasses bind their children in onFinishInflate.
 */
open class MenuLinearLayout(context: Context, attrs: AttributeSet) : LinearLayoutCompat(context, attrs)
