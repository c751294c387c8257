/*
 * Wraps one untyped target object, set by whichever constructor is used: an OperationTarget, an
 * AuthTaskExecutor, a Bundle or a FragmentOperation. Every member casts that target to the one
 * type it needs and delegates to it. As a result, a member works only when the wrapper was built
 * with a matching target, and any other target throws ClassCastException. Values read from an
 * AuthTaskExecutor go through its checkInitialized or checkCreated before they are returned.
 */
package app.operation

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import app.common.Checks
import app.fragment.FragmentOperation
import app.host.AnalyticsLogger
import app.host.AppMeasurementHost
import app.host.AuthTaskExecutor
import app.host.HostTarget
import app.view.asOperationState
import java.util.ArrayList

abstract class OperationWrapper : OperationTarget, HostTarget {
    /**
     * Holds the constructor argument unchanged; its runtime type decides which members can be
     * called.
     */
    var target: Any?

    constructor(target: OperationTarget) {
        this.target = target
    }

    constructor(executor: AuthTaskExecutor) {
        Checks.checkNotNull(executor)
        target = executor
    }

    constructor(name: String?, bundle: Bundle?) {
        target = bundle
    }

    constructor(operation: FragmentOperation) {
        target = operation
    }

    /**
     * Fetches the logger and passes it to checkInitialized before handing it out, as fragmentState
     * also does.
     */
    override val animationInfo: AnalyticsLogger
        get() {
            val logger = (target as AuthTaskExecutor).animationInfo
            AuthTaskExecutor.checkInitialized(logger)
            return logger
        }

    override val bounds: Rect? get() = (target as OperationTarget).bounds
    override val context: Context get() = (target as AuthTaskExecutor).context

    override val pendingOperation: ConfigOptions?
        get() = (target as OperationTarget).pendingOperation

    override fun addCallback(callback: ConsentInfo) {
        (target as OperationTarget).addCallback(callback)
    }

    override val animator get() = (target as AuthTaskExecutor).animator

    override val effectState get() = (target as AuthTaskExecutor).effectState

    /**
     * Runs the same initialization check as fragmentState before calling finish on the state.
     */
    fun finish() {
        val state = (target as AuthTaskExecutor).fragmentState
        AuthTaskExecutor.checkInitialized(state)
        state.finish()
    }

    override val fragmentState
        get() = (target as AuthTaskExecutor).fragmentState.also { AuthTaskExecutor.checkInitialized(it) }

    fun getCancellationSignal(): AppMeasurementHost {
        val signal = (target as AuthTaskExecutor).cancellationSignal
        AuthTaskExecutor.checkCreated(signal)
        return signal
    }

    /**
     * A fragment without a view counts as state 0.
     */
    val isSameVisibility: Boolean
        get() {
            val operation = target as FragmentOperation
            val view = operation.fragment.mView
            val currentState = if (view != null) {
                view.asOperationState()
            } else 0
            val finalState = operation.finalState
            // True when the states match, or when neither is 2; for example, current 0 and final 1
            // gives true, while current 2 and final 0 gives false.
            return currentState == finalState || (currentState != 2 && finalState != 2)
        }

    val transitionSignal
        get() = (target as AuthTaskExecutor).transitionSignal.also { AuthTaskExecutor.checkCreated(it) }

    override fun cancel() {
        (target as OperationTarget).cancel()
    }

    override fun createAnimation(i: ArrayList<Any>?, i1: Int, i2: Int) =
        (target as OperationTarget).createAnimation(i, i1, i2)

    override fun setLayoutState(i: Int) {
        (target as OperationTarget).setLayoutState(i)
    }

    override fun setSpec(spec: ConfigOptions?) {
        (target as OperationTarget).setSpec(spec)
    }
}
