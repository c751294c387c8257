/*
 * Parcelable rendered photo file paired with a required, non-null style id.
 */
package app.draw

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.io.File

@Parcelize
data class PhotoResult(
    val file: File,
    val styleId: Long
) : Parcelable
