/*
 * Fills the root element of a KML export. It sets the KML 2.2 namespace, then adds one open,
 * visible Folder holding a name, a TimeStamp and one Placemark per record in list order, each
 * filled by objects built with the owning exporter.
 */
package app.export

import app.billing.SwitchedLambda
import app.compass.CompassCallbackAction
import app.support.appendTextElement
import app.support.appendElement as putChild
import app.support.setAttr
import org.w3c.dom.Element

// KML document factory
class KmlDocumentBuilder(private val exportDataList:  List<LocationRecord>,
                         private val owner: LocationExporter) : (Element) -> Unit {
    override fun invoke(element: Element): Unit = element.run {
        setAttr("xmlns", "http://earth.google.com/kml/2.2")
        putChild("Folder") {
            appendTextElement("open", "1")
            appendTextElement("visibility", "1")
            appendTextElement("name", "My localization")
            putChild("TimeStamp", SwitchedLambda(26, owner))
            // The cast holds when this builder comes from writeLocations, which passes an
            // ArrayList.
            exportDataList.forEach { putChild("Placemark", CompassCallbackAction(it, owner, exportDataList as ArrayList<LocationRecord>, 1)) }
        }
    }
}
