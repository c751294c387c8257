package login

import androidx.core.os.bundleOf
import app.analytics.Analytics
import b3.AdvertHolder
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.quanoria.android.apps.auth.lib.android.ui.login.LoginFragment
import m3.PairRecord
import m3.StateDefault
import m3.StateNone

internal suspend fun LoginFragment.loginButtonClickHandler(viewId: Int) {
    // Throws if AdvertHolder.presenter is null, before any click is logged or handled.
    requireNotNull(AdvertHolder.presenter).showInterstitialAdIfNeeded()

    // Any other view id does nothing beyond the ad check above.
    when (viewId) {
        com.quanoria.android.apps.auth.lib.R.id.google_login_button -> {
            com.google.android.gms.internal.play_billing.B_2.n(Analytics, "GoogleLoginClick")
            viewModel.launchWithLoading { loginCoroutine(StateDefault) }
        }
        com.quanoria.android.apps.auth.lib.R.id.facebook_login_button -> {
            com.google.android.gms.internal.play_billing.B_2.n(Analytics, "FacebookLoginClick")
            viewModel.launchWithLoading { loginCoroutine(StateNone) }
        }
        com.quanoria.android.apps.auth.lib.R.id.custom_login_button -> {
            com.google.android.gms.internal.play_billing.B_2.n(Analytics, "CustomLoginClick")
            val email = binding.emailEditText.getString()
            val password = binding.passwordEditText.getString()

            // An invalid email stops here silently and no login starts; the password is not
            // checked.
            if (!viewModel.isValidEmail(email)) return
            else viewModel.launchWithLoading { loginCoroutine(PairRecord(email, password)) }
        }
        com.quanoria.android.apps.auth.lib.R.id.forgotPasswordButton -> {
            com.google.android.gms.internal.play_billing.B_2.n(Analytics, "ForgotPasswordClick")

            val title = getStringFromFragment(com.quanoria.android.apps.auth.lib.R.string.authui__reset_your_password)
            val message = getStringFromFragment(com.quanoria.android.apps.auth.lib.R.string.authui__will_send_you_password_reset_email)
            val okButtonText = getStringFromFragment(com.quanoria.android.apps.auth.lib.R.string.authui__ok_text)

            // The dialog is prefilled with whatever email is typed, without validation.
            showDialog(
                dialogId = 32,
                args = bundleOf(),
                tag = "AuthForgotPasswordDialog",
                fragment = this,
                title = title,
                message = message,
                text = binding.emailEditText.getString(),
                okText = okButtonText
            )
        }
    }
}
