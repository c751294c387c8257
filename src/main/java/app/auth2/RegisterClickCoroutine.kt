/*
 * Handles a click on the register screen by view id: every click first passes the interstitial ad
 * step, which throws if no advert viewer is set, then the terms box shows the terms and the send
 * button submits the entered email and password to the fragment's view model.
 */
package app.auth2

import ads.AdvertHolder
import app.about.LegalFragment
import app.analytics.Analytics
import app.mode.DialogMode
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.quanoria.android.apps.auth.lib.android.ui.register.RegisterFragment
import com.quanoria.android.apps.auth.lib.android.R
import login.getString

suspend fun registerClickCoroutine(viewId: Int, fragment: RegisterFragment){
    requireNotNull(AdvertHolder.advertViewer).showInterstitialAdIfNeeded()
    // The terms box is checked only by accepting the terms; once checked, its click shows them no more.
    if (viewId == R.id.terms && !fragment.binding.terms.isChecked) {
        LegalFragment.showTerms(fragment, DialogMode.Register)
    }
    if (viewId == R.id.sendButton) {

        Analytics.logEvent("CustomRegistrationClick")

        val email = fragment.binding.emailEditText.getString()
        val password = fragment.binding.passwordEditText.getString()

        fragment.viewModel.register(email, password)
    }
}
