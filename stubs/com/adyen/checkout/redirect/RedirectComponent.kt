// Stand-in for Adyen Checkout 3.x RedirectComponent (the library is not served here): opens a
// redirect action's URL and turns the return URI (query MD and PaRes) into the ActionComponentData
// it posts to the observer, with the action's paymentData.
package com.adyen.checkout.redirect

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.adyen.checkout.base.ActionComponentData
import com.adyen.checkout.base.model.payments.response.Action
import org.json.JSONObject

class RedirectComponent private constructor() {

    private val resultData = MutableLiveData<ActionComponentData>()
    private var paymentData: String? = null

    fun observe(lifecycleOwner: LifecycleOwner, observer: Observer<ActionComponentData>) {
        resultData.observe(lifecycleOwner, observer)
    }

    /**
     * Opens the action's URL; the issuer page returns to getReturnUrl with the result.
     */
    fun handleAction(activity: Activity, action: Action) {
        paymentData = action.paymentData
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(action.url)))
    }

    fun handleRedirectResponse(uri: Uri) {
        val details = JSONObject()
        for (key in listOf("MD", "PaRes")) {
            uri.getQueryParameter(key)?.let { details.put(key, it) }
        }
        resultData.value = ActionComponentData(details, paymentData)
    }

    class Provider {
        /**
         * Returns a new component on every call and ignores the activity, unlike Adyen's provider,
         * which keeps one component per activity as a ViewModel.
         */
        fun get(activity: FragmentActivity): RedirectComponent = RedirectComponent()
    }

    companion object {
        val PROVIDER = Provider()

        fun getReturnUrl(context: Context): String = "adyencheckout://" + context.packageName
    }
}
