package app.callbacks

import org.w3c.dom.Element

/** Fills an XML element that was just added (GPX and KML writers). */
typealias Callback = Element.() -> Any?

/** Reads one imported node into a place. */
typealias Completion = () -> Any?
