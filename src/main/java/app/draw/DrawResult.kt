/*
 * Parcelable draw outcome holding the input file, output file and optional style id.
 */
package app.draw

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.io.File

@Parcelize
data class DrawResult(
    val inputFile: File,
    val outputFile: File,
    val styleId: Long?
) : Parcelable
