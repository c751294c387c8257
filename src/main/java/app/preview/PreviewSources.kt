package app.preview

import java.io.File

// What the text-on-photo preview container (SharedHolder kind 12) shows; it compares them to skip
// showing the same source twice.

/** A chosen photo file. */
data class FileSource(val file: File)

/** The camera's live preview. */
object LiveCameraSource

/** A placeholder, shown without a file or camera permission. */
object PlaceholderSource
