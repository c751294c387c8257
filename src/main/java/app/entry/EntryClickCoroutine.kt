/*
 * Handles a click on the entry screen by view id. It first requires the ad viewer and lets it show
 * an interstitial if needed. It then logs an analytics event and either opens the registration or
 * login screen, starts sign-in through EntryFragmentCallback, or opens the terms dialog. run
 * suspends, so it must be called from a coroutine, and an unmatched id does nothing beyond the ad
 * step.
 */
package app.entry

import ads.AdvertHolder
import account.SignInMethod
import androidx.navigation.fragment.findNavController
import android.os.Bundle
import app.about.LegalFragment
import app.analytics.Analytics
import app.mode.DialogMode
import com.quanoria.android.apps.auth.lib.android.R
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.quanoria.android.apps.auth.lib.android.ui.entry.EntryFragment

class EntryClickCoroutine(
    val viewId: Int,
    val fragment: EntryFragment
) {
    suspend fun run() {
        // A null ad viewer throws here, before any branch runs, so no click is handled without
        // one.
        val presenter = AdvertHolder.advertViewer ?: throw IllegalArgumentException("Required value was null.")
        presenter.showInterstitialAdIfNeeded()
        when (viewId) {
            R.id.registerOpenSolidButton -> {
                Analytics.instance.logEvent("OpenRegistrationClick")
                val bundle = Bundle()
                fragment.findNavController().navigate(R.id.loginRegisterSolidFragment, bundle)
            }
            R.id.signInWithGoogleButton -> {
                Analytics.instance.logEvent("GoogleRegistrationClick")
                // Kind 2 sends the callback to its sign-in branch, so the argument must be a
                // SignInMethod.
                EntryFragmentCallback(fragment, 2).invoke(SignInMethod.Credential)
            }
            R.id.signInWithFbButton -> {
                Analytics.instance.logEvent("FacebookRegistrationClick")
                EntryFragmentCallback(fragment, 2).invoke(SignInMethod.Web)
            }
            // The terms dialog; its result ("agree") checks the box or leaves it unchecked.
            R.id.authTermsText, R.id.authTermsCheckBox -> LegalFragment.showTerms(fragment, DialogMode.Entry)
            R.id.loginOpenSolidButton -> {
                Analytics.instance.logEvent("OpenLoginPanelClick")
                // The empty bundle passes no arguments to the destination.
                val bundle = Bundle()
                fragment.findNavController().navigate(R.id.loginAntiSolidFragment, bundle)
            }
        }
    }
}
