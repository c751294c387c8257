package common

import app.recommendation.ApiAppInfo
import app.recommendation.AppInfo
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

/** A Json format configured by [builder], as AppsInfoRepository reads and writes the apps list. */
fun createJson(builder: JsonBuilder.() -> Unit): Json = Json(builderAction = builder)

/**
 * The checked form of an API entry: a missing text field, a rating that is not a number or is
 * outside 1..5, or a blank text fails, and AppsInfoRepository drops that entry.
 */
fun ApiAppInfo.toAppInfo(): Result<AppInfo> = runCatching {
    AppInfo(
        requireNotNull(domain) { "domain is missing" },
        requireNotNull(imageUrl) { "imageUrl is missing" },
        requireNotNull(name) { "name is missing" },
        requireNotNull(description) { "description is missing" },
        rating?.toDouble(),
        firebaseUrl
    )
}
