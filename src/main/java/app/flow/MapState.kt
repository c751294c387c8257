package app.flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** [flow]'s values through [transform], held while [scope] lives. */
fun <T, R> mapState(scope: CoroutineScope, flow: StateFlow<T>, transform: (T) -> R): StateFlow<R> =
    flow.map(transform).stateIn(scope, SharingStarted.Eagerly, transform(flow.value))
