/*
 * Answers Wi-Fi and cellular questions from the active network's capabilities, as reported by
 * ConnectivityManager. Every check returns false when there is no active network or the system
 * gives no capabilities for it. The two reachability checks also require the internet capability,
 * while isWifiConnected needs only the Wi-Fi transport.
 */
package utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Checks of the active network, from what the system reports (no traffic; safe on the main thread). */
object NetworkHelper {

    fun isWifiConnected(context: Context): Boolean =
        activeCapabilities(context)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true

    fun isWifiReachable(context: Context): Boolean =
        hasInternetOver(context, NetworkCapabilities.TRANSPORT_WIFI)

    fun isMobileReachable(context: Context): Boolean =
        hasInternetOver(context, NetworkCapabilities.TRANSPORT_CELLULAR)

    /**
     * Both conditions must hold: a Wi-Fi network without NET_CAPABILITY_INTERNET gives false here,
     * even though isWifiConnected reports true for it.
     */
    private fun hasInternetOver(context: Context, transport: Int): Boolean {
        val capabilities = activeCapabilities(context) ?: return false
        return capabilities.hasTransport(transport) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    private fun activeCapabilities(context: Context): NetworkCapabilities? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network there is nothing to query, so null is returned and every caller
        // reads it as false.
        val network = cm.activeNetwork ?: return null
        return cm.getNetworkCapabilities(network)
    }
}
