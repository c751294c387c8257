/*
 * Identifies work by spec id plus generation; equality compares both.
 */
package app.core4

data class WorkGenerationalId(
    val workSpecId: String,
    val generation: Int
)
