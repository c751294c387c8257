/*
 * A runnable step that AdLoadManager schedules either as its load timeout or as the delayed show
 * of a loaded ad.
 */
package app.ads.load

import app.ads.AdsHelper
import app.ads.state.ActivityReady
import app.ads.state.AdFailure
import app.dialog.SessionResetter

// index 0 reports a load timeout; any other index continues once the reload delay has passed
internal class AdLoadTask(
    val owner: AdLoadManager,
    val index: Int,
) : () -> Unit {
    override operator fun invoke() {
        when (index) {
            0 -> owner.onAdLoadComplete(AdsHelper.createError("Timeout"))
            else -> {
                SessionResetter.resetSession()
                // The state is read when the task runs, so if the activity is gone after the wait,
                // the load ends with a null error instead of a show.
                when (val state = owner.stateProvider.invoke()) {
                    is AdFailure -> owner.deliverError(state.error)
                    is ActivityReady -> owner.loader.show(state.activity)
                    null -> owner.deliverError(null)
                }
            }
        }
    }
}
