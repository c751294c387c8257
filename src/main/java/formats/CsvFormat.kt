/*
 * Writes and reads places as comma-separated text. writeLocations turns each record into nine
 * fields in the order of columns. readLocations splits the text with parse and finds each field by
 * the position of its name in the header row. Each later row becomes a TaskSuccess, or a
 * TaskFailure when building the record throws.
 */
package formats

import app.export.LocationFileFormat
import app.export.LocationRecord
import app.export.TaskFailure
import app.export.TaskResult
import app.export.TaskSuccess
import java.io.File
import kotlinx.datetime.Instant

/**
 * CSV: a header row, then one row per place with the columns a LocationRecord holds. Fields that
 * hold a comma, quote or line break are quoted (RFC 4180). A row that does not give a place is
 * read as a TaskFailure; the other rows still load.
 */
class CsvFormat : LocationFileFormat {
    private val columns = listOf("latitude", "longitude", "name", "tags", "altitude", "photoPath", "audioPath",
        "locationReadDate", "timestamp")

    override fun writeLocations(file: File, list: ArrayList<LocationRecord>) {
        val rows = listOf(columns) + list.map {
            listOf(it.latitude, it.longitude, it.name, it.tags, it.altitude, it.photoPath, it.audioPath,
                it.locationReadDate, it.timestamp).map { value -> value?.toString() ?: "" }
        }
        // Each row, the last one included, ends with CRLF. A null value is written as an empty
        // field, which reads back as null.
        file.writeText(rows.joinToString("") { row -> row.joinToString(",", postfix = "\r\n", transform = ::quote) })
    }

    override fun readLocations(file: File): List<TaskResult> {
        val rows = parse(file.readText())
        val header = rows.firstOrNull() ?: throw IllegalArgumentException("Empty CSV file ${file.name}")
        require("latitude" in header && "longitude" in header) { "No latitude and longitude columns in ${file.name}" }
        // An empty line parses as a row holding one empty field and is skipped. A column the
        // header lacks gives index -1, so getOrNull yields null.
        return rows.drop(1).filter { it != listOf("") }.map { row ->
            runCatching {
                val field = { name: String -> row.getOrNull(header.indexOf(name))?.takeIf { it.isNotEmpty() } }
                LocationRecord(
                    field("latitude")!!.toDouble(), field("longitude")!!.toDouble(), field("name"), field("tags"),
                    field("altitude")?.toDouble(), field("photoPath"), field("audioPath"),
                    field("locationReadDate")?.let(Instant::parse), field("timestamp")?.let(Instant::parse)
                )
            }.fold<TaskResult, LocationRecord>({ TaskSuccess(it) }, { TaskFailure(it) })
        }
    }

    private fun quote(value: String) =
        if (value.any { it in ",\"\r\n" }) "\"" + value.replace("\"", "\"\"") + "\"" else value

    /** The rows of the text, each a list of its unquoted fields. */
    private fun parse(text: String): List<List<String>> {
        val rows = mutableListOf<List<String>>()
        var row = mutableListOf<String>()
        val field = StringBuilder()
        var quoted = false
        var i = 0
        while (i < text.length) {
            val c = text[i]
            when {
                // Inside quotes, a doubled quote stands for one quote, so the input "a,""b"""
                // gives the field a,"b with its comma kept. Outside quotes, a comma ends the field
                // and a newline ends the row, dropping a CR before it.
                quoted && c == '"' && text.getOrNull(i + 1) == '"' -> { field.append('"'); i++ }
                c == '"' -> quoted = !quoted
                quoted -> field.append(c)
                c == ',' -> { row += field.toString(); field.clear() }
                c == '\n' -> { row += field.toString().removeSuffix("\r"); field.clear(); rows += row; row = mutableListOf() }
                else -> field.append(c)
            }
            i++
        }
        // Text that ends without a newline keeps its last row. After a final CRLF both row and
        // field are empty, so no blank row is added.
        if (field.isNotEmpty() || row.isNotEmpty()) rows += row + field.toString()
        return rows
    }
}
