/*
 * Holds a location problem's description together with its fix status and location state.
 */
package app.location3

data class LocationProblemView(val description: String, val state: FixStatus, val source: LocationState)
