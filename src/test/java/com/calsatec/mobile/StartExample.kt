package com.calsatec.mobile

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.StubServer

/**
 * The start example (README: `mvn -B test -Dtest=StartExample`; the plain test run leaves it out). It plays the host's
 * part only: starts the backend stand-in, lets Robolectric boot MyApplication, opens the activity the manifest's
 * launcher intent resolves to and prints the texts and hints its screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        StubServer.start()
        try {
            val app = RuntimeEnvironment.getApplication()
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            val info = app.packageManager.resolveActivity(launch, 0)!!.activityInfo
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, launch).setup().get()
            println("${app.javaClass.name} started ${info.name}, server at ${ConfigApp.BASE_URL}")
            printTexts(activity.window.decorView)
        } finally {
            StubServer.stop()
        }
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            if (!view.text.isNullOrEmpty()) println("${view.javaClass.simpleName}: ${view.text}")
            if (!view.hint.isNullOrEmpty()) println("${view.javaClass.simpleName} (hint): ${view.hint}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
