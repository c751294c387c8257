/*
 * Saves the credentials on the activity. A failure is only logged, and a null result is ignored.
 */
package login

import android.util.Log
import androidx.fragment.app.FragmentActivity
import utils.saveCredentials

internal suspend fun FragmentActivity.syncAccountCoroutine(email: String, password: String) {
    saveCredentials(this, email, password)
        ?.exceptionOrNull()
        ?.let { e ->
            Log.d("halo_auth", e.toString(), e)
        }
}
