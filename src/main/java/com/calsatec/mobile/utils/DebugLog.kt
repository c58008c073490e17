/*
 * Wraps android.util.Log under one fixed tag, checking BuildConfig.DEBUG on each call so release
 * builds log nothing.
 */
package com.calsatec.mobile.utils

import android.util.Log
import com.calsatec.mobile.BuildConfig

/**
 * Logs only in debug builds.
 */
object DebugLog {

    private const val TAG = "DebugLog"

    fun d(message: String) {
        if (BuildConfig.DEBUG) Log.d(TAG, message)
    }

    fun i(message: String) {
        if (BuildConfig.DEBUG) Log.i(TAG, message)
    }

    fun e(message: String) {
        if (BuildConfig.DEBUG) Log.e(TAG, message)
    }
}
