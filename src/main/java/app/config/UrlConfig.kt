package app.config

/** Where the legal pages (terms of service, privacy policy) that LegalFragment links are served. */
object UrlConfig {
    var baseUrl: String? = "https://developer.example/legal/"
}
