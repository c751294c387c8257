/*
 * Holds a download's progress value, its display text and an optional DownloadRate source.
 */
package app.download

import app.model.DownloadRate

data class DownloadProgressView(
    val progress: Int,

    val progressString: String,

    val source: DownloadRate?
)
