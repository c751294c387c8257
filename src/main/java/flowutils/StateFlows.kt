/*
 * Builds derived StateFlows that start collecting at once in the given scope and stay active until
 * that scope is cancelled.
 */
package flowutils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** A StateFlow of [transform] over [source], its first value computed at once from the current one. */
fun <A, R> mapState(scope: CoroutineScope, source: StateFlow<A>, transform: (A) -> R): StateFlow<R> =
    source.map(transform).stateIn(scope, SharingStarted.Eagerly, transform(source.value))

/**
 * Works like mapState for two sources. transform runs once here for the initial value and again
 * when combine first sees both values; an equal result is not emitted again by the StateFlow.
 */
fun <A, B, R> combineStates(scope: CoroutineScope, a: StateFlow<A>, b: StateFlow<B>, transform: (A, B) -> R): StateFlow<R> =
    combine(a, b, transform).stateIn(scope, SharingStarted.Eagerly, transform(a.value, b.value))

/**
 * The three-source form of combineStates.
 */
fun <A, B, C, R> combineThreeStates(scope: CoroutineScope, a: StateFlow<A>, b: StateFlow<B>, c: StateFlow<C>, transform: (A, B, C) -> R): StateFlow<R> =
    combine(a, b, c, transform).stateIn(scope, SharingStarted.Eagerly, transform(a.value, b.value, c.value))
