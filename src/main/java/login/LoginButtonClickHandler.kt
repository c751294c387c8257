package login

import androidx.core.os.bundleOf
import account.SignInMethod
import app.analytics.Analytics
import b3.AdvertHolder
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.quanoria.android.apps.auth.lib.android.ui.login.LoginFragment
import com.quanoria.android.apps.auth.lib.android.R

internal suspend fun LoginFragment.loginButtonClickHandler(viewId: Int) {
    // Throws if AdvertHolder.presenter is null, before any click is logged or handled.
    requireNotNull(AdvertHolder.presenter).showInterstitialAdIfNeeded()

    // Any other view id does nothing beyond the ad check above.
    when (viewId) {
        R.id.google_login_button -> {
            Analytics.logEvent("GoogleLoginClick")
            viewModel.launchWithLoading { loginCoroutine(SignInMethod.Credential) }
        }
        R.id.facebook_login_button -> {
            Analytics.logEvent("FacebookLoginClick")
            viewModel.launchWithLoading { loginCoroutine(SignInMethod.Web) }
        }
        R.id.custom_login_button -> {
            Analytics.logEvent("CustomLoginClick")
            val email = getBinding().emailEditText.getString()
            val password = getBinding().passwordEditText.getString()

            // An invalid email stops here with its error shown, and no login starts; the password
            // is not checked.
            if (!viewModel.isValidEmail(email)) return
            else viewModel.launchWithLoading { loginCoroutine(SignInMethod.Password(email, password)) }
        }
        R.id.forgotPasswordButton -> {
            Analytics.logEvent("ForgotPasswordClick")

            val title = getStringFromFragment(R.string.authui__reset_your_password)
            val message = getStringFromFragment(R.string.authui__will_send_you_password_reset_email)
            val okButtonText = getStringFromFragment(R.string.authui__ok_text)

            // The dialog is prefilled with whatever email is typed, without validation.
            showDialog(
                dialogId = 32,
                args = bundleOf(),
                tag = "AuthForgotPasswordDialog",
                fragment = this,
                title = title,
                message = message,
                text = getBinding().emailEditText.getString(),
                okText = okButtonText
            )
        }
    }
}
