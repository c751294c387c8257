/*
 * Dispatches network callbacks on kind, casting target to the type that kind implies. For kind 0
 * the target is a WeakHolder; each available, lost and unavailable event reads its referent and
 * asks it to retry. For kind 1 the target is a NetworkStateTracker that re-reads the state from
 * its own ConnectivityManager on capability changes and on loss. Other events go to the platform's
 * default handlers.
 */
package network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.connectivity.ConnectivityViewModel
import app.data.Logger
import holder.WeakHolder
import tracker.NetworkStateTracker
import tracker.NetworkTags
import java.lang.ref.WeakReference

// Kind 0 notifies the weakly held view model; kind 1 refreshes the network state tracker.
class ConnectivityCallback(val kind: Int, val target: Any) :
    ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        if (this.kind != 0) {
            super.onAvailable(network)
        } else {
            // If the weak referent has been cleared, get returns null and the safe call skips the
            // retry.
            val weakHolder = this.target as WeakHolder<*, *>
            (weakHolder.reference as WeakReference<Any>).get().let {
                (it as ConnectivityViewModel?)?.retryIfNoInternet()
            }
        }
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        // Only kind 1 handles capability changes; kind 0 leaves them to the default.
        if (this.kind != 1) {
            super.onCapabilitiesChanged(network, networkCapabilities)
        } else {
            Logger.get().debug(NetworkTags.TAG, "Network capabilities changed: " + networkCapabilities)
            val networkStateTracker = this.target as NetworkStateTracker
            networkStateTracker.updateState(NetworkTags.readNetworkState(networkStateTracker.connectivityManager))
        }
    }

    override fun onLost(network: Network) {
        // Any kind other than 0 takes this path, so the target must then be a NetworkStateTracker
        // or the cast throws ClassCastException.
        if (this.kind != 0) {
            Logger.get().debug(NetworkTags.TAG, "Network connection lost")
            val networkStateTracker = this.target as NetworkStateTracker
            networkStateTracker.updateState(NetworkTags.readNetworkState(networkStateTracker.connectivityManager))
            return
        }
        val weakHolder = this.target as WeakHolder<*, *>
        (weakHolder.reference as WeakReference<Any>).get().let {
            (it as ConnectivityViewModel?)?.retryIfNoInternet()
        }
    }

    override fun onUnavailable() {
        if (this.kind != 0) {
            super.onUnavailable()
        } else {
            val weakHolder = this.target as WeakHolder<*, *>
            (weakHolder.reference as WeakReference<Any>).get().let {
                (it as ConnectivityViewModel?)?.retryIfNoInternet()
            }
        }
    }
}
