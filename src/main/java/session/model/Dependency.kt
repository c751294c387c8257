/*
 * Pairs a coroutine Mutex with an optional, replaceable Subscriber that starts as null.
 */
package session.model

import kotlinx.coroutines.sync.Mutex
import subscribers.Subscriber

data class Dependency(
    val mutex: Mutex,
    var subscriber: Subscriber? = null
)
