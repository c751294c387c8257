package app.compass

import app.billing.SwitchedLambda
import app.convert.LocationConverter
import app.export.LocationExporter
import app.export.LocationRecord
import app.format.MeasureBuffer
import app.support.appendElement
import app.support.appendTextElement
import org.w3c.dom.Element
import java.util.UUID

/**
 * One callable with two roles chosen by kind. first, second and third are cast to the types of
 * that role, so a mismatched kind throws ClassCastException. Kind 1 writes a KML Placemark; kind 0
 * (a compass tick drawn by nothing in the tree) waits in CompassCallbackActionOutOfBuild.kt.
 */
class CompassCallbackAction(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Int,
) : (Any?) -> Any {

    override fun invoke(value: Any?): Any {
        when (kind) {
            else -> {
                val element = value as Element
                val record = first as LocationRecord
                val exporter = second as LocationExporter
                val exportList = third as List<*>
                // A record without a name gets "-", so the name element is never empty.
                element.appendTextElement("name", record.name ?: "-")
                // A new random id on each call, so the same record exported twice gets different
                // ids.
                val id = UUID.randomUUID().toString()
                val location = LocationConverter.toSavedLocation(record, id)
                val result = exporter.fileStore.storage.createLocationShare(location)
                val formatter = exporter.backend as MeasureBuffer
                element.appendTextElement("description", formatter.format(result.description))
                // In KML, placemarks stay collapsed when several records are exported and open
                // when only one is.
                val open = if (exportList.size > 1) "0" else "1"
                element.appendTextElement("open", open)
                element.appendTextElement("visibility", "1")
                val timeStamp = record.timestamp
                // TimeStamp is left out entirely, not written empty, when the record has none.
                if (timeStamp != null) {
                    val child = element.ownerDocument.createElement("TimeStamp")
                    element.appendChild(child)
                    child.appendTextElement("when", timeStamp.toString())
                }
                element.appendElement("Point", SwitchedLambda(27, record))
                return Unit
            }
        }
    }
}
