/*
 * Holds one app entry as decoded from JSON, with every field nullable and unchecked.
 */
package app.recommendation

import kotlinx.serialization.Serializable

@Serializable
data class ApiAppInfo(
    val domain: String?,
    val imageUrl: String?,
    val name: String?,
    val description: String?,
    val rating: String?,
    val firebaseUrl: String?
)
