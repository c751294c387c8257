/*
 * Asks the consent manager for consent info and, only if that fails, shows the error with a
 * string-resource message.
 */
package advert

import androidx.fragment.app.FragmentActivity
import app.consent.ConsentManager
import app.ui.util.MiscHelpers

suspend fun showPrivacyOptionsForm(act: FragmentActivity) {
    val result = ConsentManager.instance.requestConsentInfo(act)
    result.exceptionOrNull()?.let {
        MiscHelpers.showErrorMessage(act, act.getString(2132017621), it)
    }
}
