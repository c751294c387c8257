package app.model

/**
 * Bytes of a download so far and in all.
 */
data class DownloadRate(
    val downloaded: Long,
    val total: Long
)
