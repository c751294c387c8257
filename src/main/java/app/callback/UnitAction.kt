/*
 * A zero-argument function that does nothing, with one shared instance.
 */
package app.callback

import kotlin.jvm.internal.Lambda

class UnitAction(arity: Int) : Lambda<Unit>(arity), () -> Unit {
    override fun invoke() {
    }

    companion object {
        val instance = UnitAction(0)
    }
}
