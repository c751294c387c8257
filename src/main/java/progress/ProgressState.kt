package progress

/** The last progress shown, in percent. */
data class ProgressState(val progress: Int)
