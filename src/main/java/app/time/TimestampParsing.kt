package app.time

import kotlinx.datetime.Instant

/** Reads an ISO-8601 time as GPX and KML files write it, e.g. "2024-05-01T10:00:00Z". */
fun ExportTimestamp.Companion.parseTimestamp(text: String): Instant = Instant.parse(text)
