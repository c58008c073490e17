/*
 * ViewPager subclass that adds no behaviour of its own.
 */
package com.calsatec.mobile.views

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class CMViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs)
