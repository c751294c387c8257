/*
 * Adapts a no-argument block into a one-argument function that ignores its input, so Lambda gets
 * arity 1.
 */
package app.callback

import app.action.DefaultAction
import kotlin.jvm.internal.Lambda

class ResultAdapter : Lambda<Any?>, (Any?) -> Any? {

    // 0: ignores the error and returns Unit, 1: returns the block's result
    val mode: Int

    val block: () -> Any?

    constructor(block: () -> Any?) : super(1) {
        mode = 0
        this.block = block
    }

    constructor() : super(1) {
        mode = 1
        // DefaultAction.instance is used as the block here, and its result is returned.
        block = DefaultAction.instance
    }

    override fun invoke(value: Any?): Any? = when (mode) {
        0 -> {
            block()
            Unit
        }

        else -> block()
    }
}
