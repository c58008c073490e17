/*
 * Builds the menu row that links to two sibling apps and the dashboard. The build's CLEVVER_TYPE
 * picks the second app's logo and title, and onClick uses the same check so the row and its target
 * always match. The dashboard layout opens DashboardActivity directly, while the other two layouts
 * go through onClick. onClick picks a package name and either launches that app with the current
 * session details or opens its store page. The activity must be non-null before any click is
 * handled.
 */
package com.calsatec.mobile.adapters

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import com.afollestad.sectionedrecyclerview.SectionedViewHolder
import com.calsatec.mobile.BuildConfig
import com.calsatec.mobile.MyApplication
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.activities.DashboardActivity
import com.calsatec.mobile.constant.ClevverAppType
import com.calsatec.mobile.databinding.ItemMenuOtherProductBinding
import com.calsatec.mobile.extensions.textKey
import com.calsatec.mobile.utils.CMUserUtils
import com.calsatec.mobile.utils.ImageUtil

class MenuOtherProductHolder(private val activity: BaseActivity<*>?, viewBinding: ItemMenuOtherProductBinding)
    : SectionedViewHolder(viewBinding.root), View.OnClickListener {

    init {
        // The root gets no click handler of its own; only the three inner layouts wired below
        // react to taps.
        itemView.setOnClickListener(null)

        val bmPhone = BitmapFactory.decodeResource(MyApplication.INSTANCE.resources, R.drawable.ic_clevvernumber)
        val bmMail: Bitmap
        val name: String
        // A build whose type equals the Verification value shows the CalsaTec logo and title; any
        // other build shows ClevverToDo.
        val isCalsaTec = BuildConfig.CLEVVER_TYPE == ClevverAppType.Verification.value
        bmMail = if (isCalsaTec) {
            name = "CalsaTec"
            BitmapFactory.decodeResource(MyApplication.INSTANCE.resources, R.drawable.ic_calsatec)
        } else {
            name = "ClevverToDo"
            BitmapFactory.decodeResource(MyApplication.INSTANCE.resources, R.drawable.ic_clevvertodo)
        }

        viewBinding.clevverNumberIcon.setImageBitmap(ImageUtil.getRoundBitmap(bmPhone))
        viewBinding.mailIcon.setImageBitmap(ImageUtil.getRoundBitmap(bmMail))
        viewBinding.mailTitle.text = name

        viewBinding.dashboardLayout.setOnClickListener {
            // The !! throws if this holder was built with a null activity; the holder itself opens
            // nothing then.
            val intent = Intent(this.activity!!, DashboardActivity::class.java)
            this.activity.startActivity(intent, 3)
        }
        viewBinding.tvTitleDashboard.textKey = R.string.dashboard
        viewBinding.clevverNumberLayout.setOnClickListener(this)
        viewBinding.mailLayout.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val packageName = if (v != null && v.id == R.id.mailLayout) {
            val isCalsaTec = BuildConfig.CLEVVER_TYPE == ClevverAppType.Verification.value
            if (isCalsaTec) {
                "com.calsatec.mobile"
            } else {
                "io.clevver.todoapp"
            }
        } else {
            "io.clevver.phone"
        }


        // The package manager returns null when the package has no launchable activity, which
        // covers an app that is not installed.
        var intent = activity!!.packageManager.getLaunchIntentForPackage(packageName)
        if (intent == null) {
            // App is not installed: open its store page
            intent = Intent(Intent.ACTION_VIEW).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                data = Uri.parse("market://details?id=$packageName")
            }
        } else {
            // The extras hand over the current session key, the Auth0 setting, the sign-in type
            // and the email, and the receiving app must read these exact key strings.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("Session-Key", CMUserUtils.getSessionKey())
            intent.putExtra("PREF_ENABLE_AUTH0", CMUserUtils.getEnableAuth0())
            intent.putExtra("PREF_SIGN_IN_TYPE", CMUserUtils.getSignInType())
            intent.putExtra("email", CMUserUtils.getEmail())
        }
        activity!!.startActivity(intent)
    }

}
