package formats

import app.export.ExportFormat
import app.export.LocationExporter
import app.export.LocationFileFormat
import app.export.TaskResult
import app.intent.ExportSource
import java.io.File

/**
 * The writer and reader of each format the export picker offers: GPX, KML and the MYGPS archive
 * (LocationExporter formats 0, 1 and 2), KMZ (the KML document zipped) and CSV.
 */
class Formats(source: ExportSource) {
    val writers: Map<ExportFormat, LocationFileFormat> = mapOf(
        ExportFormat.GPX to LocationExporter(source, 0),
        ExportFormat.KML to LocationExporter(source, 1),
        ExportFormat.MYGPS to LocationExporter(source, 2),
        ExportFormat.KMZ to KmzFormat(LocationExporter(source, 1)),
        ExportFormat.CSV to CsvFormat(),
    )

    /** Reads the places of a file with the format its extension names; another extension fails. */
    fun process(file: File): Result<List<TaskResult>> = runCatching {
        val format = ExportFormat.entries.first { it.extension.equals(file.extension, ignoreCase = true) }
        writers.getValue(format).readLocations(file)
    }
}
