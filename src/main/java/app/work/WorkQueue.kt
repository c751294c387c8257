package app.work

/**
 * The render queue's gate, for up to size renders at once; it opens once the process is created.
 */
class WorkQueue(val size: Int) {
    var enabled = false
        private set

    fun enable() {
        enabled = true
    }
}
