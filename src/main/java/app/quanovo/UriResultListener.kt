/*
 * Handles a picked URI by flagging the lifecycle tracker that a result arrived, even for a null or
 * empty URI. Only a real URI is passed to the view model.
 */
package app.quanovo

import android.net.Uri
import app.lifecycle2.AppLifecycleTracker
import com.melralor.gps.coordinates.lite.ui.saved.SavedFragment
import listeners.OnSuccessListener
import results.ErrorListener

class UriResultListener(private val fragment: SavedFragment) : OnSuccessListener<Any?>,
    ErrorListener {

    override fun onResult(result: Any?) {
        val uri = result as Uri?
        val tracker = requireNotNull(AppLifecycleTracker.instance)
        tracker.resultReceived = true
        if (uri != null && uri != Uri.EMPTY) {
            fragment.viewModel.onUriSelected(uri)
        }
    }
}
