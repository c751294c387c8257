/*
 * Adapts a two-argument dialog result, an action plus a Bundle, into a single listener call, with
 * mode choosing which bundle key is read and whether only a positive action leads to a call. Modes
 * that wrap the lookup in requireNotNull throw IllegalArgumentException when the key is missing or
 * holds another type. The other modes skip the call silently in that case, and modes 10 and 11
 * always throw IllegalStateException.
 */
package app.routing

import android.os.Bundle
import account.Account
import app.dialog.action.DialogAction
import app.dialog.action.PositiveAction
import app.location.LatLngString
import app.location4.DrawResultWithLocation
import app.location4.SavedLocationData
import app.location4.SortType

class BundleActionDispatcher(@JvmField val mode: Int, @JvmField val listener: Function1<Any?, Unit>) : Function2<Any?, Bundle, Unit> {

    override fun invoke(p1: Any?, p2: Bundle) {
        // Most modes cast p1 to DialogAction, so any other type throws ClassCastException; modes
        // 3, 6, 13, 14, 15 and 16 never read p1, and mode 2 casts it to String.
        when (mode) {
            0 -> {
                // p1 = action (DialogAction), p2 = data (Bundle)
                val action = p1 as DialogAction
                if (action == PositiveAction) {
                    // Because of as?, a value of the wrong type produces the same null message as
                    // a missing key.
                    listener.invoke(requireNotNull(p2.get("routing_data") as? SavedLocationData) { "Bundle.getValue(routing_data) returned null" })
                }
            }
            1 -> {
                val action = p1 as DialogAction
                if (action == PositiveAction) {
                    listener.invoke(requireNotNull(p2.get("routing_data") as? List<*>) { "Bundle.getValue(routing_data) returned null" })
                }
            }
            2 -> {
                // toString on a null String? gives the text "null", so the listener always
                // receives a non-null String.
                listener.invoke((p1 as String?).toString())
            }
            3 -> {
                listener.invoke(requireNotNull(p2.get("drawResultWithLocationData") as? DrawResultWithLocation) { "Bundle.getValue(drawResultWithLocationData) returned null" })
            }
            4 -> {
                // A negative action or a missing or mistyped latLng means the listener is not
                // called at all.
                val latLng = if (p1 as DialogAction == PositiveAction) p2.get("latLng") as? LatLngString else null
                if (latLng != null) {
                    listener.invoke(latLng)
                }
            }
            5 -> {
                if (p1 as DialogAction == PositiveAction) {
                    val zoom = p2.get("zoom") as? Float
                    if (zoom != null) {
                        listener.invoke(zoom)
                    }
                }
            }
            6 -> {
                val selectedValue = p2.get("selectedValue") as? String
                if (selectedValue != null) {
                    listener.invoke(selectedValue)
                }
            }
            7 -> {
                if (p1 as DialogAction == PositiveAction) {
                    val currentSelection = requireNotNull(p2.get("currentSelection") as? Int) { "Bundle.getValue(currentSelection) returned null" }
                    // The stored selection is used as an index into options, so a value outside
                    // its range throws.
                    listener.invoke(SortType.options[currentSelection])
                }
            }
            8 -> {
                // Mode 8 always calls the listener: with the node id on a positive action, with
                // null otherwise.
                listener.invoke(if (p1 as DialogAction == PositiveAction) {
                    requireNotNull(p2.get("nodeId") as? String) { "Bundle.getValue(nodeId) returned null" }
                } else null)
            }
            9 -> {
                listener.invoke((p1 as DialogAction) == PositiveAction)
            }
            10, 11 -> error("BundleActionDispatcher kind $mode is not in the build (BundleActionDispatcherOutOfBuild.kt)")
            12 -> {
                if (p1 as DialogAction == PositiveAction) {
                    val color = p2.get("color") as? Int
                    if (color != null) {
                        listener.invoke(color)
                    }
                }
            }
            13 -> {
                val key = p2.get("key") as? String
                if (key != null) {
                    listener.invoke(key)
                }
            }
            14 -> {
                val typeface = p2.get("typeface") as? Int
                if (typeface != null) {
                    listener.invoke(typeface)
                }
            }
            15 -> {
                listener.invoke(requireNotNull(p2.get("account") as? Account) { "Bundle.getValue(account) returned null" })
            }
            16 -> {
                listener.invoke(requireNotNull(p2.get("account") as? Account) { "Bundle.getValue(account) returned null" })
            }
            17 -> {
                // Modes 9 and 17 and every unlisted mode all report only whether the action was
                // positive.
                listener.invoke((p1 as DialogAction) == PositiveAction)
            }
            else -> {
                listener.invoke((p1 as DialogAction) == PositiveAction)
            }
        }
    }
}
