/*
 * Inputs for one permission request: keys checked, keys asked, dialog texts.
 */
package app.permission

data class PermissionData(
    val permissionKeys: List<String>,
    val rationaleInfoText: String,
    val denyInfoText: String?,
    val permissionKeysToAsk: List<String>? = null,
)
