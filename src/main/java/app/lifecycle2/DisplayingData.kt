/*
 * A start result whose task runs once and ends the app-start loop.
 */
package app.lifecycle2

data class DisplayingData(val task: () -> Any) : AppStartResult
