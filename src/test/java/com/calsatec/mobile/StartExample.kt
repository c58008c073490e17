/*
 * Launch smoke run: it opens the entry screen through AppTest.launch and prints the application
 * and activity class names with the server base URL. It then dumps every visible text and hint in
 * the window's view tree.
 */
package com.calsatec.mobile

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test

/**
 * The start example (README: `mvn -B test -Dtest=StartExample`; the plain test run leaves it out). It plays the host's
 * part only: starts the backend stand-in, lets Robolectric boot MyApplication, opens the activity the manifest's
 * launcher intent resolves to and prints the texts and hints its screen shows.
 */
class StartExample : AppTest() {
    @Test
    fun start() {
        val activity = launch()
        println("${activity.application.javaClass.name} started ${activity.javaClass.name}, server at ${ConfigApp.BASE_URL}")
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        // A view that is invisible or gone is skipped along with its whole subtree, so only text a
        // user could see is printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            if (!view.text.isNullOrEmpty()) println("${view.javaClass.simpleName}: ${view.text}")
            if (!view.hint.isNullOrEmpty()) println("${view.javaClass.simpleName} (hint): ${view.hint}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
