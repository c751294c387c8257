/*
 * Parcelable draw input: source and target files, optional style id, keyed texts and quality.
 */
package app.draw

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.io.File

@Parcelize
data class DrawParameters(
    val inputFile: File,
    val outputFile: File,
    val styleId: Long?,
    val dataList: List<KeyedText>,
    val quality: Double
) : Parcelable
