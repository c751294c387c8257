package app.remote

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Stand-in for the app's cloud file service, which can't be had: it names the address a saved
 * place's cloud photo name is appended to (the cloud_file_service_url setting, served on this
 * machine by CloudFileServer). FileStorage downloads from it; the upload puts files there.
 */
class RemoteSource(val endpoints: Endpoints) {
    class Endpoints(val streamPath: String)

    /** Puts the file under its own name and returns that name; an answer other than 2xx fails. */
    fun upload(file: File): String {
        val connection = URL(endpoints.streamPath + file.name).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "PUT"
            connection.doOutput = true
            connection.outputStream.use { output -> file.inputStream().use { it.copyTo(output) } }
            check(connection.responseCode in 200..299) { "Upload of ${file.name}: ${connection.responseCode}" }
        } finally {
            connection.disconnect()
        }
        return file.name
    }
}
