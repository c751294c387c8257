/*
 * Reads and writes lists of location records in the format picked by the constructor's code: 0 for
 * GPX waypoints, 1 for KML placemarks and 2 for a zip archive holding locations.json plus attached
 * photo and audio files. The backend is chosen once at construction, and the read and write
 * branches cast it to the type chosen for their format. On zip import, each record and its media
 * are handled separately, so a bad entry becomes a TaskFailure while the rest still load. On zip
 * export, media are copied into the archive and each record is rewritten to point at its entry
 * name.
 */
package app.export

import app.billing.SwitchedTask
import app.dialogs.ActionLambda
import app.format.MeasureBuffer
import app.intent.ExportSource
import app.support.getChildren
import app.support.runCatching as resultOf
import kotlinx.datetime.Clock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import javax.xml.parsers.DocumentBuilderFactory

// Exporter for location data
class LocationExporter(
    val fileStore: ExportSource,
    private val format: Int,
) : LocationFileFormat {
    // XML document helper for GPX and KML, a Json instance for the zip archive
    val backend: Any = when (format) {
        // Format 0 falls through to the else branch, so GPX and KML share the document helper.
        // Only format 2 gets Json, which ignores unknown keys so that records carrying extra
        // fields still decode.
        1 -> MeasureBuffer(28)
        2 -> Json { ignoreUnknownKeys = true }
        else -> MeasureBuffer(28)
    }

    override fun readLocations(file: File): List<TaskResult> {
        return when (format) {
            0 -> {
                val doc = newDocumentBuilderFactory()
                    .newDocumentBuilder()
                    .parse(file).documentElement

                // Each wpt element found under the root gives exactly one result, in document
                // order.
                doc.getChildren("wpt", true).map { node -> resultOf(SwitchedTask(node, 9, this)) }
            }
            1 -> {
                val doc = newDocumentBuilderFactory()
                    .newDocumentBuilder()
                    .parse(file).documentElement

                doc.getChildren("Placemark", true)
                    .map { node -> resultOf(SwitchedTask(node, 10, this)) }
            }
            else -> {
                // A missing locations.json entry, or content that is not a JSON array, fails the
                // whole read instead of a single record.
                ZipFile(file).use { zip ->
                    InputStreamReader(
                        zip.getInputStream(zip.getEntry("locations.json")),
                        Charsets.UTF_8
                    ).use { jsonSource ->
                        val json = backend as Json
                        json.decodeFromString(JsonElement.serializer(), jsonSource.readText())
                            .jsonArray.map { el ->
                                runCatching {
                                    json.decodeFromJsonElement(LocationRecord.serializer(), el).run {
                                        // Paths stored in the archive are entry names such as
                                        // files/a.jpg. They are replaced with the path of a newly
                                        // created .jpg file in the file store.
                                        copy(
                                            photoPath = zip.extractPhoto(this, photoPath),
                                            audioPath = zip.extractPhoto(this, audioPath)
                                        )
                                    }
                                }.fold<TaskResult, LocationRecord>({ TaskSuccess(it) }, { TaskFailure(it) })
                            }

                    }
                }
            }
        }
    }

    override fun writeLocations(file: File, list: ArrayList<LocationRecord>) {
        when (format) {
            0 -> (backend as MeasureBuffer).createNewDocument(file, "gpx", ActionLambda(list, 7, this))
            1 -> (backend as MeasureBuffer).createNewDocument(file, "kml", KmlDocumentBuilder(list, this@LocationExporter))
            else -> ZipOutputStream(file.outputStream()).use { zipOutputStream ->
                val json = backend as Json
                // Media are copied while mapping, so each encoded record already holds its
                // files/<name> entry names.
                val elements = list.map { elem ->
                    json.encodeToJsonElement(
                        LocationRecord.serializer(),
                        elem.copy(
                            photoPath = zipOutputStream.addZipEntry(elem.photoPath),
                            audioPath = zipOutputStream.addZipEntry(elem.audioPath)
                        )
                    )
                }

                // locations.json goes in last because a zip stream keeps only one entry open, and
                // the entry names are known only after all copies finish.
                zipOutputStream.putNextEntry(ZipEntry("locations.json"))
                zipOutputStream.write(
                    json.encodeToString(
                        JsonArray.serializer(),
                        JsonArray(elements)
                    ).toByteArray(Charsets.UTF_8)
                )
                zipOutputStream.closeEntry()
            }
        }
    }

    // Copies an archived file out to a new file of the same extension and returns the new file's path
    fun ZipFile.extractPhoto(record: LocationRecord, path: String?): String? {
        if (path == null) return null
        // A record with no read date gets its extracted file named from the current time.
        val date = record.locationReadDate ?: Clock.System.now()
        // getOrThrow turns a failed file creation into an exception, which the caller's
        // runCatching records as that record's failure.
        val outFile = fileStore.fileManager.createTimestampedFile(date, File(path).extension).getOrThrow()
        return FileOutputStream(outFile).use { output ->
            getInputStream(getEntry(path))
                .use { it.copyTo(output) }
            outFile.path
        }
    }

    companion object {
        // Copies the file into the archive and returns the entry name it was stored under
        fun ZipOutputStream.addZipEntry(path: String?): String? {
            if (path == null) return null
            val file = File(path)
            // Only the file name is kept, so /data/pics/a.jpg is stored as files/a.jpg.
            val name = "files/${file.name}"
            putNextEntry(ZipEntry(name))
            // The whole file is read into memory. A missing source file throws here and ends the
            // export.
            write(file.readBytes())
            closeEntry()
            return name
        }

        // Keeps imported files from loading external entities or DTDs; unsupported features are skipped
        private fun newDocumentBuilderFactory(): DocumentBuilderFactory =
            DocumentBuilderFactory.newInstance().apply {
                runCatching { setFeature("http://xml.org/sax/features/external-general-entities", false) }
                runCatching { setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
                runCatching { setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false) }
            }
    }
}
