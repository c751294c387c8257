/*
 * Base for lambda classes built on LambdaBase with a completion continuation and a fixed arity;
 * toString renders the lambda through Reflection while no completion is attached.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class FunctionLambda(
        arity: Int,
        completion: Continuation<Any?>?
) : LambdaBase(completion),
        FunctionBase<Any?> {

    final override val arity: Int = arity

    final override fun toString(): String =
            if (completion == null)
                Reflection.renderLambdaToString(this)
            else
                super.toString()

}
