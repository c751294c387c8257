/*
 * Downloads a URL's whole body as a UTF-8 string, blocking the calling thread.
 */
package app.recommendation

import java.net.URL

class AppsInfoUrlLoader(private val url: String) {

    fun load(): String {
        return URL(url).openStream().use { String(it.readBytes(), Charsets.UTF_8) }
    }
}
