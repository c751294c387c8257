package app.format

import app.callbacks.Callback
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

/**
 * Compass formatting (kind 4): the direction name of a bearing. XML documents of the GPX and KML
 * export (kind 28): a new document written to a file, and text made fit for it.
 */
class MeasureBuffer(private val kind: Int) {

    /**
     * The nearest of the eight compass points to this bearing in degrees, e.g. 100 gives "E".
     */
    fun Int.toDirection(): String {
        val sector = Math.floorMod(this + 22, 360) / 45
        return DIRECTIONS[sector]
    }

    /** Builds a document with the root element [root], filled by [block], and writes it to [file] as UTF-8. */
    fun createNewDocument(file: File, root: String, block: Callback) {
        val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
        val element = document.createElement(root)
        document.appendChild(element)
        block(element)
        val transformer = TransformerFactory.newInstance().newTransformer()
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8")
        transformer.setOutputProperty(OutputKeys.INDENT, "yes")
        file.outputStream().use { transformer.transform(DOMSource(document), StreamResult(it)) }
    }

    /** The text as an XML element holds it; no text gives an empty one. */
    fun format(text: String?): String = sanitize(text)

    companion object {
        private val DIRECTIONS = arrayOf("N", "NE", "E", "SE", "S", "SW", "W", "NW")

        // Characters that XML 1.0 cannot hold, even escaped.
        private val NOT_XML = Regex("[\\u0000-\\u0008\\u000B\\u000C\\u000E-\\u001F\\uFFFE\\uFFFF]")

        /** Drops the characters an XML document cannot hold. */
        fun sanitize(text: String?): String = text.orEmpty().replace(NOT_XML, "")
    }
}
