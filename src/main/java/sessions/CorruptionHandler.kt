package sessions

import android.app.Application
import android.os.Build
import android.os.Process
import android.util.Log
import androidx.datastore.core.CorruptionException
import preferences.PreferencesHolder
import util.ProcessUtils

/**
 * Handles a CorruptionException in the sessions DataStore by logging the exception and returning
 * a fallback instance.
 */
object CorruptionHandler : (CorruptionException) -> PreferencesHolder {
  // Data store file is corrupted / unreadable. Logging the exception and returning a fallback.
  override fun invoke(ex: CorruptionException): PreferencesHolder {
    // Android 13+ asks the platform directly. API 28+ falls back to ProcessUtils, and older
    // versions use only ProcessUtils. An unknown name becomes empty.
    val processName =
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        Process.myProcessName()
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        Application.getProcessName() ?: ProcessUtils.processName() ?: ""
      } else {
        ProcessUtils.processName() ?: ""
      }

    Log.w(
      "FirebaseSessionsRepo",
      "CorruptionException in sessions DataStore in $processName.",
      ex
    )

    // The returned fallback stands in for the unreadable stored data.
    return PreferencesHolder(true)
  }
}
