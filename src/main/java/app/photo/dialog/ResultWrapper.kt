/*
 * Adapts a draw result callback to a function type, forwarding each call unchanged.
 */
package app.photo.dialog

import app.location4.DrawResultWithLocation

internal class ResultWrapper(
    private val callback: (DrawResultWithLocation) -> Unit
) : (DrawResultWithLocation) -> Unit {
    override fun invoke(p1: DrawResultWithLocation) {
        callback(p1)
    }
}
