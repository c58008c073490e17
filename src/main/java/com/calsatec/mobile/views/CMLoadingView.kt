/*
 * Wraps a full-screen loading dialog whose appearance depends on whether a message is given. show
 * sets the message and logo and then displays the dialog, and dismiss closes it. Both log and
 * swallow the window errors they catch, so callers need no try blocks. The context is held through
 * a SoftReference, but it is read right away to build the dialog.
 */
package com.calsatec.mobile.views

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import com.calsatec.mobile.R
import com.calsatec.mobile.extensions.isHidden
import com.calsatec.mobile.utils.DebugLog
import java.lang.ref.SoftReference

class CMLoadingView(context: Context) {

    /**
     * Read once, during construction, to create the dialog.
     */
    private val mContextWrapper: SoftReference<Context> = SoftReference(context)
    /**
     * The dialog starts non-cancelable, and setCancelable can change that later.
     */
    private val dialog: LoadingDialog =
        LoadingDialog(mContextWrapper.get()!!).apply { setCancelable(false) }

    fun dismiss() {
        try {
            dialog.dismiss()
        } catch (e: WindowManager.BadTokenException) {
            DebugLog.e("BadTokenException in show()")
        } catch (e: IllegalArgumentException) {
            DebugLog.e("IllegalArgumentException in dismiss()")
        }
    }

    val isShowing: Boolean get() {
        return dialog.isShowing
    }

    fun setCancelable(flag: Boolean) {
        dialog.setCancelable(flag)
    }

    /**
     * A null or empty message gives a compact box without text, and showLogo set to false hides
     * the logo.
     */
    fun show(message: String? = null, showLogo: Boolean = true) {
        try {
            dialog.setMessage(message, showLogo)
            dialog.show()
        } catch (e: WindowManager.BadTokenException) {
            DebugLog.e("BadTokenException in show()")
        } catch (e: Exception) {
            DebugLog.e("Exception in show()")
        }
    }

    inner class LoadingDialog(context: Context) : Dialog(context) {
        init {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.layout_dialog_loading)
            // The window matches the parent, with a transparent background and no dimming, so only
            // the content layout is visible over the screen.
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCanceledOnTouchOutside(false)
        }

        fun setMessage(message: String?, showLogo: Boolean = true) {
            val messageText: TextView = findViewById(R.id.messageText)
            val loadingContentLayout: LinearLayoutCompat = findViewById(R.id.loadingContentLayout)
            val loadingLogo: ImageView = findViewById(R.id.loadingLogo)
            loadingLogo.isHidden = !showLogo

            // For example, show() gives a transparent wrap-content box, while show("Saving") gives
            // the framed background and a width of spacing_200dp converted to whole pixels.
            val layoutParams = if (message.isNullOrEmpty()) {
                messageText.isHidden = true
                loadingContentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            } else {
                loadingContentLayout.background = ContextCompat.getDrawable(context, R.drawable.background_dialog)
                messageText.isHidden = false
                messageText.text = message
                val width = context.resources.getDimension(R.dimen.spacing_200dp).toInt()
                RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            // The layout params are reassigned on every call, because the box size switches
            // between the two cases.
            loadingContentLayout.layoutParams = layoutParams
        }
    }
}
