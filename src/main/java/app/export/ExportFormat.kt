package app.export

/** The formats the export picker offers, with the extension of the file each writes. */
enum class ExportFormat(val extension: String) {
    GPX("gpx"),
    KML("kml"),
    KMZ("kmz"),
    CSV("csv"),
    MYGPS("mygps"),
}
