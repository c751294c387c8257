/*
 * Adapts several lifecycle reactions to one LifecycleEventObserver, dispatching on kind, with
 * first and second holding the objects that kind needs. The secondary constructors set up kinds 0
 * and 2 and the reflective kind 4, while other kinds come through the primary constructor. Kinds
 * 0, 1 and 3 unregister themselves once their work runs, while kinds 2 and 4 stay registered and
 * handle every event.
 */
package app.lifecycle

import android.os.Handler
import android.widget.FrameLayout
import androidx.lifecycle.ClassesInfoCache
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.core3.ActionCallback

// One observer class for several uses, picked by kind:
// 0 = place a holder once its view is attached, 1 = drop a pending callback on destroy,
// 2 = forward to a DefaultLifecycleObserver, 3 = run an action once started,
// anything else = reflective callbacks
class LifecycleObserverWrapper(
    val first: Any?,
    val kind: Int,
    val second: Any?
) : LifecycleEventObserver {

    constructor(adapter: PageAdapter, holder: AttachedViewHolder) : this(holder, 0, adapter)

    constructor(observer: DefaultLifecycleObserver, next: LifecycleEventObserver?) : this(observer, 2, next)

    constructor(o: Any) : this(o, 4, ClassesInfoCache.sInstance.getInfo(o::class.java))

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (kind) {
            0 -> {
                val adapter = second as PageAdapter
                // While the fragment manager has saved state, the observer stays registered and
                // retries on the next event. Once it runs, it removes itself and places the
                // fragment only if the frame is attached to a window.
                if (!adapter.fragmentManager.isStateSaved()) {
                    source.lifecycle.removeObserver(this)
                    val holder = first as AttachedViewHolder
                    if ((holder.frame as FrameLayout).isAttachedToWindow) {
                        adapter.placeFragment(holder)
                    }
                }
            }
            1 -> if (event == Lifecycle.Event.ON_DESTROY) {
                (first as Handler).removeCallbacks(second as Runnable)
                source.lifecycle.removeObserver(this)
            }
            2 -> {
                val observer = first as DefaultLifecycleObserver
                @Suppress("NON_EXHAUSTIVE_WHEN")
                when (event) {
                    Lifecycle.Event.ON_CREATE -> observer.onCreate(source)
                    Lifecycle.Event.ON_START -> observer.onStart(source)
                    Lifecycle.Event.ON_RESUME -> observer.onResume(source)
                    Lifecycle.Event.ON_PAUSE -> observer.onPause(source)
                    Lifecycle.Event.ON_STOP -> observer.onStop(source)
                    Lifecycle.Event.ON_DESTROY -> observer.onDestroy(source)
                    Lifecycle.Event.ON_ANY -> throw IllegalArgumentException("ON_ANY must not been send by anybody")
                }
                (second as LifecycleEventObserver?)?.onStateChanged(source, event)
            }
            // Removes itself from the lifecycle held in first rather than from source, then runs
            // the action, so the action fires once.
            3 -> if (event == Lifecycle.Event.ON_START) {
                (first as Lifecycle).removeObserver(this)
                (second as ActionCallback).onAction()
            }
            else -> (second as ClassesInfoCache.CallbackInfo).invokeCallbacks(source, event, first)
        }
    }
}
