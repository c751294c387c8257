package app.export

import app.billing.SwitchedTask
import app.dialogs.ActionLambda
import app.document.MeasureBuffer
import app.support.getChildren
import app.support.resultOf
import java.io.File

// LocationExporter's GPX and KML branches: they wait out of the build for ActionLambda (7), SwitchedTask
// (9, 10), SwitchedLambda (26, 27), CompassCallbackAction (1), MeasureBuffer(28) and the XML helpers.
// Its backend then is, by format:
//    private val backend: Any = when (format) {
//        // Format 0 falls to the else branch and also gets the XML helper.
//        1 -> MeasureBuffer(28)
//        2 -> Json { ignoreUnknownKeys = true }
//        else -> MeasureBuffer(28)
//    }

private fun LocationExporter.readXml(file: File, format: Int): List<TaskResult> {
        return when (format) {
            // Format 0 reads GPX waypoints and format 1 reads KML placemarks. Any other value is
            // read as the zip archive.
            0 -> {
                val doc = newDocumentBuilderFactory()
                    .newDocumentBuilder()
                    .parse(file).documentElement

                doc.getChildren("wpt", true).map { node -> resultOf(SwitchedTask(node, 9, this)) }
            }
            1 -> {
                val doc = newDocumentBuilderFactory()
                    .newDocumentBuilder()
                    .parse(file).documentElement

                doc.getChildren("Placemark", true)
                    .map { node -> resultOf(SwitchedTask(node, 10, this)) }
            }
            else -> emptyList()
        }
}

private fun LocationExporter.writeXml(file: File, list: ArrayList<LocationRecord>, format: Int) {
        when (format) {
            0 -> (backend as MeasureBuffer).createNewDocument(file, "gpx", ActionLambda(list, 7, this))
            1 -> (backend as MeasureBuffer).createNewDocument(file, "kml", KmlDocumentBuilder(list, this@LocationExporter))
            else -> Unit
        }
}
