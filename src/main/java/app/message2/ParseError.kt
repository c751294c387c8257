/*
 * Data holder wrapping a single Throwable, with generated equals and toString.
 */
package app.message2

data class ParseError(
    val error: Throwable
)
