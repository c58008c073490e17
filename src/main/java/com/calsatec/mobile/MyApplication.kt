/*
 * Keeps the running Application in INSTANCE for code that has no Context at hand, and installs
 * split support before anything else runs.
 */
package com.calsatec.mobile

import android.app.Application
import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.play.core.splitcompat.SplitCompat

class MyApplication : Application() {

    companion object {
        lateinit var INSTANCE: MyApplication
    }

    /**
     * The Google client of the first Google sign-in.
     */
    var mGoogleApiClient: GoogleSignInClient? = null

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Makes split-installed module code available to the app.
        SplitCompat.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // INSTANCE is set here, not in attachBaseContext, so reading it any earlier throws.
        INSTANCE = this
    }
}
