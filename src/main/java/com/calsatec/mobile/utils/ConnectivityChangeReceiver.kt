/*
 * Exposes online state as LiveData: when the first observer becomes active it sets the current
 * state and registers a default-network callback, and when the last one goes inactive it
 * unregisters it. The callback runs on a ConnectivityManager thread, hence postValue rather than
 * assigning value.
 */
package com.calsatec.mobile.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.LiveData

/**
 * Reports whether the device is online: the current state as soon as it is observed, then each
 * change of the default network.
 */
class ConnectivityChangeReceiver(context: Context) : LiveData<Boolean>() {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            postValue(true)
        }

        override fun onLost(network: Network) {
            postValue(false)
        }
    }

    private fun isConnected(): Boolean {
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    override fun onActive() {
        super.onActive()
        value = isConnected()
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
    }

    override fun onInactive() {
        super.onInactive()
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }
}
