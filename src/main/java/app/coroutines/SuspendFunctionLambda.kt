/*
 * Suspend lambda base on ContextualContinuation, so its context is taken from completion; it
 * exposes a fixed arity and renders through Reflection while completion is null.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class SuspendFunctionLambda(
        final override val arity: Int,
        completion: Continuation<Any?>?
) : ContextualContinuation(completion),
        FunctionBase<Any?> {

    final override fun toString(): String =
            if (completion == null)
                Reflection.renderLambdaToString(this)
            else
                super.toString()

}
