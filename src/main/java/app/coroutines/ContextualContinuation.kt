package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

abstract class ContextualContinuation : BaseContinuation {
    // Context given at creation; read through [context]
    @JvmField
    val storedContext: CoroutineContext?

    override val context: CoroutineContext
        get() = storedContext!!

    /**
     * Creates Continuation.
     *
     * @param completion the continuation to be resumed when this one finishes
     * @param context the context of computation, if it is available when created
     */
    public constructor(
            completion: Continuation<Any?>?,
            context: CoroutineContext?) : super(completion) {
        // A null context is accepted here, but reading context later throws.
        this.storedContext = context
    }

    /**
     * Creates Continuation with the context of [completion].
     */
    public constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)


    /**
     * Transient, so it is never serialized.
     */
    @JvmField
    @Transient
    var intercepted: Continuation<Any?>? = null

    /**
     * Gives the wrapper back to the interceptor unless it is this object, then marks it completed.
     */
    override fun releaseIntercepted() {
        val intercepted = intercepted
        if (intercepted != null && intercepted !== this) {
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(intercepted)
        }
        this.intercepted = CompletedContinuation
    }
}
