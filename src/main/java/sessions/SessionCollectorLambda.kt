/*
 * Collects the state flow, suspending while it emits and ignoring each value.
 */
package sessions

suspend fun SessionCollector.collectState() {
    state.collect { id -> id }
}
