package tutorial2

/** Records the tutorials that were shown. */
interface Screenshots {
    fun markShown(key: String, isComplete: Boolean)
}
