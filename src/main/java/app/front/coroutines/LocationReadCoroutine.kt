/*
 * Reads a single coordinate and passes it to the callback, or shows the GPS connection guide when
 * none is read.
 */
package app.front.coroutines

import app.locationreader.readCoordinate
import com.melralor.gps.coordinates.lite.ui.front.FrontFragment

class LocationReadCoroutine(
    private val fragment: FrontFragment,
    private val onResult: (Any?) -> Unit
) {
    suspend fun execute() {
        val result = readCoordinate(fragment.locationReader, true)
        if (result != null) {
            onResult.invoke(result)
        } else fragment.routing.showGpsConnectionGuideDialog()
    }
}
