/*
 * Turns saved locations into files to share and pairs them with the MIME type to send them under.
 * Indices 5 and 6 collect each item's photo and send the photos as they are or packed into one
 * zip. Every other index picks an export format and writes the converted locations into a new
 * timestamped file through that format's writer. Any failure, including an unknown index, is
 * returned inside the Result rather than thrown.
 */
package app.intent

import android.content.Context
import app.export.ExportFormat
import app.files.FileStorage
import app.convert.LocationConverter
import app.location4.SavedLocationData
import formats.Formats
import java.io.File
import kotlinx.datetime.Clock

class GpsExportService(
    private val context: Context,
    private val gpsExporter: Formats,
    private val fileManager: FileStorage
) {

    suspend fun exportGpsFiles(
        items: List<SavedLocationData>,
        exportItemIndex: Int
    ): Result<Pair<List<File>, String>> = runCatching {

        when (exportItemIndex) {
            5 -> {
                // Photos whose path fails to resolve are skipped, so the list can be shorter than
                // items or even empty.
                val files = items.mapNotNull { fileManager.resolveFile(it.photoPath).getOrNull() }
                Pair(files, "image/jpeg")
            }
            6 -> {
                val files = items.mapNotNull { fileManager.resolveFile(it.photoPath).getOrNull() }
                val zip = fileManager.zipFiles(files).getOrThrow()
                Pair(listOf(zip), "*/*")
            }
            else -> {
                // The index order differs from the format order: 1 selects KML and 2 selects KMZ.
                val type = when (exportItemIndex) {
                    0 -> ExportFormat.GPX
                    2 -> ExportFormat.KMZ
                    1 -> ExportFormat.KML
                    3 -> ExportFormat.CSV
                    4 -> ExportFormat.MYGPS
                    else -> error("Wrong index for export type $exportItemIndex")
                }
                val file = fileManager.createTimestampedFile(
                    ts = Clock.System.now(),
                    ext = type.extension
                ).getOrThrow()
                val values = items.map(LocationConverter::convert)
                runCatching {
                    // getValue throws when no writer is registered for the format, and getOrThrow
                    // rethrows that error so the outer runCatching records it.
                    gpsExporter.writers.getValue(type).writeLocations(file, ArrayList(values))
                }.getOrThrow()
                Pair(listOf(file), "*/*")
            }
        }
    }

    suspend fun processFile(item: File) = gpsExporter.process(item)
}
