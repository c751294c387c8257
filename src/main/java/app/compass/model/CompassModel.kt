package app.compass.model

/** The compass view model's name for the compass module's units. */
typealias CompassModel = compass.CompassSource
