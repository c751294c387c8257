package app.compass

import android.graphics.Canvas
import app.billing.SwitchedLambda
import app.convert.LocationConverter
import app.export.LocationExporter
import app.export.LocationRecord
import app.format.MeasureBuffer
import app.support.BaseHelper
import com.quanoria.android.apps.gps.compass.lib.android.ui.compass.CompassView
import org.w3c.dom.Element
import java.util.UUID

/**
 * One callable with two roles chosen by kind. first, second and third are cast to the types of
 * that role, so a mismatched kind throws ClassCastException.
 */
class CompassCallbackAction(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Int,
) : (Any?) -> Any {

    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> {
                // Kind 0: value is the tick index, and one line is drawn at 0.7 scale.
                val index = value as Int
                val canvas = first as Canvas
                val view = second as CompassView
                canvas.drawLines(view.computeLine(third as LayoutParams, index, 0.7f), view.linePaint)
                return Unit
            }
            else -> {
                val element = value as Element
                val record = first as LocationRecord
                val exporter = second as LocationExporter
                val exportList = third as List<*>
                // A record without a name gets "-", so the name element is never empty.
                BaseHelper.appendTextElement(element, "name", record.name ?: "-")
                // A new random id on each call, so the same record exported twice gets different
                // ids.
                val id = UUID.randomUUID().toString()
                val location = LocationConverter.toLocation(record, id)
                val result = exporter.fileStore.storage.convert(location)
                val formatter = exporter.backend as MeasureBuffer
                BaseHelper.appendTextElement(element, "description", formatter.format(result.description))
                // In KML, placemarks stay collapsed when several records are exported and open
                // when only one is.
                val open = if (exportList.size > 1) "0" else "1"
                BaseHelper.appendTextElement(element, "open", open)
                BaseHelper.appendTextElement(element, "visibility", "1")
                val timeStamp = record.timeStamp
                // TimeStamp is left out entirely, not written empty, when the record has none.
                if (timeStamp != null) {
                    val child = element.ownerDocument.createElement("TimeStamp")
                    element.appendChild(child)
                    BaseHelper.appendTextElement(child, "when", timeStamp.toString())
                }
                BaseHelper.appendElement(element, "Point", SwitchedLambda(27, record))
                return Unit
            }
        }
    }
}
