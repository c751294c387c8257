/*
 * Ties a work spec id and generation to a system id.
 */
package app.core4

data class SystemIdInfo private constructor(
    val workSpecId: String,
    val generation: Int,
    val systemId: Int
) {
    constructor(generation: Int, systemId: Int, workSpecId: String) : this(workSpecId, generation, systemId)
}
