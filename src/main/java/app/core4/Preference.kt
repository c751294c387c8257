/*
 * Immutable key with an optional Long value, compared by both fields.
 */
package app.core4

data class Preference(
    val key: String,
    val value: Long?
)
