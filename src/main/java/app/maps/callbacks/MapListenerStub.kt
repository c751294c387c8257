/*
 * Serves three map listener interfaces over a binder and routes each event to a MapViewController.
 * Kind 0 handles marker clicks, kind 1 map clicks and kind 2 info window clicks. Only transaction
 * code 1 is handled; every other code returns false. Clicks that arrive before the map is ready,
 * or on markers the controller does not know, are answered but cause no action.
 */
package app.maps.callbacks

import analytics.Tracking
import android.os.Parcel
import android.os.RemoteException
import binder.BinderStub
import checks.Checks
import com.google.android.gms.internal.play_billing.B_2
import com.google.android.gms.maps.model.LatLng
import geo.GeoPoint
import mapdelegate.MarkerDelegateProxy
import mapdelegate.MarkerDelegateStub
import mapdelegate.ParcelCodec
import mapview.MapViewController
import remote.RemoteCallException

class MapListenerStub(
    val listener: MapViewController,
    val kind: Int
) : BinderStub(descriptorFor(kind), 4) {

    override fun onTransact(code: Int, data: Parcel, reply: Parcel): Boolean = when (kind) {
        0 -> {
            var result = 0
            // The int written back tells the map whether the click was consumed. A known marker
            // writes 0, while an unknown key or a map that is not ready writes 1.
            if (code == 1) {
                val marker = MarkerDelegateStub.asInterface(data.readStrongBinder())
                ParcelCodec.checkNoDataLeft(data)
                Checks.notNull(marker)
                val controller = listener
                if (controller.isMapReady()) {
                    val markers = controller.markerLocations
                    // Reads the marker's key string over the binder.
                    val markerKey = try {
                        val proxy = marker as MarkerDelegateProxy
                        val response = proxy.transactAndRead(proxy.obtainRequest(), 2)
                        val key = response.readString()
                        response.recycle()
                        key
                    } catch (e: RemoteException) {
                        throw RemoteCallException(e)
                    }
                    val entry = markers[markerKey]
                    if (entry != null) {
                        // A known location is not consumed here, so 0 is written back.
                        if (controller.selectedLocation != entry) {
                            val mapFragment = requireNotNull(controller.mapFragment)
                            B_2.n(Tracking.tracker, "LocationOnMapSelected")
                            mapFragment.viewModel.selectLocation(entry)
                        }
                    } else {
                        result = 1
                    }
                } else {
                    result = 1
                }
                reply.writeNoException()
                reply.writeInt(result)
                // After the reply is written, result is reused as the handled flag, so code 1
                // always returns true.
                result = 1
            }
            // This is false only when the code is not 1.
            result != 0
        }
        1 -> {
            var handled = true
            if (code == 1) {
                // The parcel's LatLng is turned into a GeoPoint. The reply is still written when
                // the map is not ready, but the click is then dropped.
                val latLng = ParcelCodec.createParcelable(data, LatLng.CREATOR) as LatLng
                ParcelCodec.checkNoDataLeft(data)
                val controller = listener
                if (controller.isMapReady()) {
                    val mapFragment = requireNotNull(controller.mapFragment)
                    val point = GeoPoint(latLng.latitude, latLng.longitude)
                    B_2.n(Tracking.tracker, "MapClick")
                    mapFragment.viewModel.onMapClick(point)
                }
                reply.writeNoException()
            } else {
                handled = false
            }
            handled
        }
        else -> {
            var handled = true
            if (code == 1) {
                val marker = MarkerDelegateStub.asInterface(data.readStrongBinder())
                ParcelCodec.checkNoDataLeft(data)
                Checks.notNull(marker)
                val controller = listener
                if (controller.isMapReady()) {
                    val markers = controller.markerLocations
                    // Reads the marker's key string over the binder.
                    val markerKey = try {
                        val proxy = marker as MarkerDelegateProxy
                        val response = proxy.transactAndRead(proxy.obtainRequest(), 2)
                        val key = response.readString()
                        response.recycle()
                        key
                    } catch (e: RemoteException) {
                        throw RemoteCallException(e)
                    }
                    // A key with no stored location is ignored, but the transaction still counts
                    // as handled.
                    val entry = markers[markerKey]
                    if (entry != null) {
                        val mapFragment = requireNotNull(controller.mapFragment)
                        mapFragment.onInfoWindowClick(entry)
                    }
                }
                reply.writeNoException()
            } else {
                handled = false
            }
            handled
        }
    }

    companion object {
        /**
         * Kinds 0 and 3 and above get the marker click descriptor.
         */
        private fun descriptorFor(kind: Int) = when (kind) {
            1 -> "com.google.android.gms.maps.internal.IOnMapClickListener"
            2 -> "com.google.android.gms.maps.internal.IOnInfoWindowClickListener"
            else -> "com.google.android.gms.maps.internal.IOnMarkerClickListener"
        }
    }
}
