/*
 * Serves one of four map callback interfaces over a binder, chosen by the kind that the
 * constructor used. The kind picks the interface descriptor and the branch in onTransact, and the
 * branch then dispatches on the transaction code. Codes a branch does not know return false.
 * Handled codes write a no-exception header to the reply, followed by any result. Each branch
 * forwards work to its target: an info window adapter, a map load task, a snapshot request or a
 * location source.
 */
package app.maps.callbacks

import actions.PendingAction
import android.graphics.Bitmap
import android.os.Parcel
import android.os.RemoteException
import binder.BinderStub
import checks.Checks
import databinding.MarkerImageWindowBinding
import databinding.MarkerTextWindowBinding
import app.dispatch.DispatchTask
import extensions.loadMarkerImage
import forwarding.ForwardingListener
import locationproxy.LocationChangeListenerProxy
import mapdelegate.MarkerDelegateProxy
import mapdelegate.MarkerDelegateStub
import mapdelegate.ParcelCodec
import mapload.MapLoadObserver
import mapmodel.MarkerHandle
import maprequest.PendingMapRequest
import mapview.LocationInfoWindowAdapter
import mapview.ReaderLocationSource
import model.ImageMarkerInfo
import model.MarkerTag
import model.PhotoMarkerInfo
import remote.RemoteCallException
import sinks.SnapshotSink
import snapshot.SnapshotRequest
import wrapper.ValueWrapper

/**
 * The private constructor lets only the typed constructors pair a kind with a target, so the
 * unchecked casts in onTransact match.
 */
class MapCallbackStub private constructor(
    val kind: Int,
    val target: Any
) : BinderStub(descriptorFor(kind), 4) {

    constructor(task: DispatchTask) : this(1, task)

    constructor(request: SnapshotRequest) : this(2, request)

    constructor(source: ReaderLocationSource) : this(3, source)

    constructor(adapter: LocationInfoWindowAdapter) : this(0, adapter)

    override fun onTransact(code: Int, data: Parcel, reply: Parcel): Boolean {
        when (kind) {
            0 -> {
                val adapter = target as LocationInfoWindowAdapter
                val result: ValueWrapper
                // Code 1 always answers with a wrapped null, code 2 builds the content view, and
                // any other code is left unhandled.
                if (code != 1) {
                    if (code != 2) {
                        return false
                    }
                    val delegate = MarkerDelegateStub.asInterface(data.readStrongBinder())
                    ParcelCodec.checkNoDataLeft(data)
                    val markerHandle = MarkerHandle(delegate)
                    val markerDelegate = markerHandle.delegate
                    // Any failure while building the content leaves it empty.
                    val content = runCatching {
                        // A RemoteException is rethrown as RemoteCallException, which runCatching
                        // then catches, so a failed call gives null content instead of a crash.
                        val tag = try {
                            val proxy = markerDelegate as MarkerDelegateProxy
                            // Transaction 30's reply carries a wrapped tag binder, and the reply
                            // parcel is recycled once that binder has been read.
                            val response = proxy.transactAndRead(proxy.obtainRequest(), 30)
                            val tagWrapper = ValueWrapper.asInterface(response.readStrongBinder())
                            response.recycle()
                            ValueWrapper.unwrap(tagWrapper)
                        } catch (e: RemoteException) {
                            throw RemoteCallException(e)
                        }
                        // A tag of any other type is mapped as null.
                        val info = adapter.modelMapper.mapMarkerTag(tag as? MarkerTag)
                        val fragment = adapter.fragment
                        // Photo and image infos get an image window; every other info, null
                        // included, gets a text window titled with the string from transaction 6.
                        if (info !is PhotoMarkerInfo && info !is ImageMarkerInfo) {
                            val binding = MarkerTextWindowBinding.inflate(fragment.layoutInflater)
                            val title = try {
                                val proxy = markerDelegate as MarkerDelegateProxy
                                val response = proxy.transactAndRead(proxy.obtainRequest(), 6)
                                val text = response.readString()
                                response.recycle()
                                text
                            } catch (e: RemoteException) {
                                throw RemoteCallException(e)
                            }
                            binding.titleText.text = title
                            binding.root
                        } else {
                            val binding = MarkerImageWindowBinding.inflate(fragment.layoutInflater)
                            // The image load is given the marker handle inside a pending action
                            // with tag 6.
                            loadMarkerImage(binding.image, info, PendingAction(6, markerHandle))
                            binding.root
                        }
                    }.getOrNull()
                    // A failed build wraps null, and that wrapped null is still written to the
                    // reply.
                    result = ValueWrapper(content)
                } else {
                    val marker = MarkerDelegateStub.asInterface(data.readStrongBinder())
                    ParcelCodec.checkNoDataLeft(data)
                    Checks.notNull(marker)
                    result = ValueWrapper(null)
                }
                reply.writeNoException()
                ParcelCodec.writeInterface(reply, result)
                return true
            }
            1 -> {
                // Only code 1 is handled: the observer gets the task's request, and any other code
                // returns false.
                var handled = false
                if (code == 1) {
                    val task = target as DispatchTask
                    val observer = task.observer as MapLoadObserver
                    val request = task.request as PendingMapRequest
                    observer.handleLoaded(request)
                    reply.writeNoException()
                    handled = true
                }
                return handled
            }
            2 -> {
                val request = target as SnapshotRequest
                // Code 1 reads the bitmap as a parcelable and code 2 unwraps it from a binder.
                // Both reach the same sink, and either may pass null.
                if (code != 1) {
                    if (code != 2) {
                        return false
                    }
                    val bitmapWrapper = ValueWrapper.asInterface(data.readStrongBinder())
                    ParcelCodec.checkNoDataLeft(data)
                    val bitmap = ValueWrapper.unwrap(bitmapWrapper) as Bitmap?
                    (request.sink as SnapshotSink).accept(bitmap)
                } else {
                    val bitmap = ParcelCodec.createParcelable(data, Bitmap.CREATOR) as Bitmap?
                    ParcelCodec.checkNoDataLeft(data)
                    (request.sink as SnapshotSink).accept(bitmap)
                }
                reply.writeNoException()
                return true
            }
            else -> {
                val source = target as ReaderLocationSource
                // Code 1 activates the source, code 2 deactivates it, and other codes are left
                // unhandled.
                if (code != 1) {
                    if (code != 2) {
                        return false
                    }
                    // Clearing the listener before unregistering means a fix that arrives in
                    // between finds no listener.
                    source.changeListener = null
                    source.locationReader.removeListener(source)
                } else {
                    val binder = data.readStrongBinder()
                    var listenerProxy: LocationChangeListenerProxy? = null
                    if (binder != null) {
                        // A listener in the same process is used directly; otherwise a proxy is
                        // built over the binder. A null binder leaves a null proxy inside the
                        // forwarder.
                        val local = binder.queryLocalInterface("com.google.android.gms.maps.internal.IOnLocationChangeListener")
                        listenerProxy = if (local is LocationChangeListenerProxy) {
                            local
                        } else {
                            LocationChangeListenerProxy(binder, "com.google.android.gms.maps.internal.IOnLocationChangeListener", 5)
                        }
                    }
                    ParcelCodec.checkNoDataLeft(data)
                    val forwarder = ForwardingListener(20, listenerProxy)
                    val reader = source.locationReader
                    // The source is registered before the last fix is sent, so the map gets a
                    // position at once instead of waiting for the next fix.
                    reader.addListener(source)
                    val fix = reader.state.lastFix
                    if (fix != null) {
                        val location = fix.location
                        if (location != null) {
                            forwarder.deliver(location)
                        }
                    }
                    // The forwarder is stored only after the first delivery, so that delivery goes
                    // through the local forwarder directly.
                    source.changeListener = forwarder
                }
                reply.writeNoException()
                return true
            }
        }
    }

    companion object {
        /**
         * Kinds above 2 get the location source descriptor, matching the else branch of
         * onTransact.
         */
        private fun descriptorFor(kind: Int) = when (kind) {
            0 -> "com.google.android.gms.maps.internal.IInfoWindowAdapter"
            1 -> "com.google.android.gms.maps.internal.IOnMapLoadedCallback"
            2 -> "com.google.android.gms.maps.internal.ISnapshotReadyCallback"
            else -> "com.google.android.gms.maps.internal.ILocationSourceDelegate"
        }
    }
}
