package app.callbacks

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.core.content.ContextCompat
import app.connectivity.ConnectivityViewModel
import java.lang.ref.WeakReference

/**
 * The guide's network callback, holding its view model weakly: a network that comes, goes or
 * never comes asks the model to check the internet again.
 */
class WeakHolder(context: Context) {
    var registered = false
    val connectivityManager: ConnectivityManager? = ContextCompat.getSystemService(context, ConnectivityManager::class.java)
    var reference: WeakReference<ConnectivityViewModel> = WeakReference(null)
    val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            reference.get()?.retryIfNoInternet()
        }

        override fun onLost(network: Network) {
            reference.get()?.retryIfNoInternet()
        }

        override fun onUnavailable() {
            reference.get()?.retryIfNoInternet()
        }
    }
}
