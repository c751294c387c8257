/*
 * Data holder wrapping a single MessageConfig, compared by value.
 */
package app.message2

data class Available(
    val messageConfig: MessageConfig
)
