/*
 * Runs every pollInterval while the owner is neither stopped nor failed. Under the owner's lock it
 * takes the newest GGA and RMC fixes from pendingSentences and forwards a new GGA to
 * onGgaSentence. When either fix changed since the last pass, it merges them with
 * NmeaParser.toLocation and dispatches the result. The buffer is cut back to those two fixes so
 * they can pair with later sentences.
 */
package bluetooth.location

import app.gps.GgaFix
import app.gps.NmeaParser
import app.gps.RmcFix
import app.location.reader.ServiceState.FailedToStart
import app.location.reader.ServiceState.Stopped
import kotlinx.coroutines.delay
import kotlin.math.abs

internal class LocationPollLoop(
  val owner: BluetoothLocationSource
) {

  suspend fun run() {
    if (owner.state == FailedToStart || owner.state == Stopped) {
      return
    }
    // The first wait lets sentences accumulate before the first pass.
    delay(owner.pollInterval.inWholeMilliseconds)

    var retainedGga: GgaFix? = null
    var retainedRmc: RmcFix? = null
    do {
      synchronized(owner) {
        val lastGga = owner.pendingSentences
          .filterIsInstance<GgaFix>()
          .lastOrNull()
        // Identity comparison keeps the same fix object from being reported twice.
        lastGga?.takeIf { it !== retainedGga }?.run(owner::onGgaSentence)
        // An RMC sentence is only paired with a GGA sentence at most 10 s apart
        val lastRmc = owner.pendingSentences
          .filterIsInstance<RmcFix>()
          .lastOrNull()
          ?.takeIf {
            // With no GGA, any RMC is accepted; a GGA time of 120000 and an RMC time of 108500
            // differ by 11500 > 10000, so the RMC becomes null.
            lastGga?.let { gga ->
              val diff = abs(
                gga.time - it.time
              )
              diff <= (10 * 1000)
            } ?: true
          }

        // This is also true when the RMC changes from a fix to null, so a GGA-only location is
        // dispatched.
        val hasNewSentence = lastGga !== retainedGga || lastRmc !== retainedRmc
        owner.pendingSentences.clear()
        lastGga?.run(owner.pendingSentences::add)
        lastRmc?.run(owner.pendingSentences::add)
        retainedGga = lastGga
        retainedRmc = lastRmc
        if (hasNewSentence) {
          NmeaParser.toLocation(
            lastGga,
            lastRmc
          )?.run(owner::dispatchLocation)
        }
      }
      // State is checked outside the lock after each pass.
      if (owner.state == FailedToStart || owner.state == Stopped) {
        return
      }
      delay(owner.pollInterval.inWholeMilliseconds)
    } while (true)
  }
}
