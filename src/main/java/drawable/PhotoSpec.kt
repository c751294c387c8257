package drawable

import java.io.File

/**
 * One render: the photo, where the result goes, the style (null for a default one), the data
 * texts by key and the JPEG quality (0..1).
 */
data class PhotoSpec(
    val file: File,
    val output: File,
    val styleId: Long?,
    val texts: List<DynamicData>,
    val quality: Double
)

/** A finished render: the photo, the drawn result and the style used. */
data class PhotoResult(
    val file: File,
    val output: File,
    val styleId: Long?
)
