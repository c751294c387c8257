/*
 * Exposes the given scope as a StateHolder, with DefaultCallback.instance as the dispatcher.
 */
package app.viewmodel

import app.callback.Callback
import app.initializer.DefaultCallback
import app.state.StateHolder

class Services(scope: kotlin.jvm.internal.d_2) {
  val scope: StateHolder = scope
  val dispatcher: Callback = DefaultCallback.instance
}
