/*
 * Works through a temporary KML file placed beside the target. The wrapped format reads or writes
 * that file in both directions, while this class only moves its bytes into or out of the zip. The
 * archive is closed before the wrapped format reads.
 */
package formats

import app.export.LocationFileFormat
import app.export.LocationRecord
import app.export.TaskResult
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/** KMZ: the KML document that [kml] writes, zipped as the archive's doc.kml; read back from its first .kml entry. */
class KmzFormat(private val kml: LocationFileFormat) : LocationFileFormat {
    override fun readLocations(file: File): List<TaskResult> = withTempKml(file) { document ->
        ZipFile(file).use { zip ->
            val entry = zip.entries().asSequence().firstOrNull { it.name.endsWith(".kml", ignoreCase = true) }
                ?: throw IllegalArgumentException("No KML document in ${file.name}")
            zip.getInputStream(entry).use { input -> document.outputStream().use { input.copyTo(it) } }
        }
        kml.readLocations(document)
    }

    override fun writeLocations(file: File, list: ArrayList<LocationRecord>) = withTempKml(file) { document ->
        kml.writeLocations(document, list)
        // Closing the stream through use writes the archive's directory, so the file is not a
        // complete zip until the block ends.
        ZipOutputStream(file.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("doc.kml"))
            document.inputStream().use { it.copyTo(zip) }
            zip.closeEntry()
        }
    }

    private fun <T> withTempKml(file: File, block: (File) -> T): T {
        // The temporary file is created in the target's directory, and absoluteFile gives a parent
        // even for a bare file name. The finally block deletes the file whether block returns or
        // throws.
        val document = File.createTempFile("doc", ".kml", file.absoluteFile.parentFile)
        try {
            return block(document)
        } finally {
            document.delete()
        }
    }
}
