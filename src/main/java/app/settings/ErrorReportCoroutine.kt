/*
 * Sends the report message through the wear connection, then shows an info message on the settings
 * activity if the returned Result succeeds, or an error message carrying the exception if it
 * fails.
 */
package app.settings

import app.ui.util.MiscHelpers
import kotlinx.coroutines.CoroutineScope

class ErrorReportCoroutine(val storageSettings: StorageSettings, val reportMessage: String?) {

    suspend fun invoke(scope: CoroutineScope) {
        // A null reportMessage is passed through unchanged.
        val reportStatus = storageSettings.wear.analyzeData(reportMessage)

        reportStatus.onSuccess {
            MiscHelpers.showInfoMessage(
                storageSettings.activity,
                storageSettings.activity.getString(R.string.menu_profile_syncing_error_report)
            )
        }.onFailure { exception ->
            // Show error message on UI
            MiscHelpers.showErrorMessage(
                storageSettings.activity,
                storageSettings.activity.getString(R.string.menu_profile_syncing_error_report_fail),
                exception
            )
        }
    }
}
