package datetime

import kotlinx.datetime.Instant

/** The instant an ISO-8601 text names, or null when it names none. */
fun Instant.Companion.parseOrNull(text: String): Instant? = runCatching { parse(text) }.getOrNull()
