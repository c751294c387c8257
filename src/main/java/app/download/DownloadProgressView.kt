package app.download

import source.DownloadSource

/**
 * Immutable progress snapshot. The source may be null.
 */
data class DownloadProgressView(
    val progress: Int,

    val progressString: String,

    val source: DownloadSource?
)
