/*
 * A start result whose suspending task is awaited and then restricts the listeners that follow.
 */
package app.lifecycle2

data class DisplayingDataWithPendingResult(val task: suspend () -> Unit) : AppStartResult
