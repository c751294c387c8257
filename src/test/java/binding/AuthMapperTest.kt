/*
 * Inflates four auth layouts through DataBindingUtil and casts each result to its generated
 * binding class. A layout mapped to a different binding fails at the cast. Comparing each binding
 * field's view id with its R.id then catches a field bound to the wrong view. The register layout
 * is also checked for its root field and for the binding being registered on its root. One themed
 * activity serves all four inflations and is destroyed at the end.
 */
package binding

import android.os.Looper
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.TestProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthMapperTest {

    @Test
    fun authLayoutsInflateIntoTheirBindingsThroughTheAppMapper() {
        val controller = TestProcess.themedActivity()
        val activity = controller.setup().get()
        // Each call passes a fresh FrameLayout only for layout params and does not attach, so the
        // roots stay detached.
        fun inflate(layout: Int): ViewDataBinding =
            DataBindingUtil.inflate(activity.layoutInflater, layout, FrameLayout(activity), false)

        val details = inflate(R.layout.auth_fragment_details) as AuthFragmentDetailsBinding
        // Mapping to ids keeps a mismatch readable as two lists of integers.
        assertEquals(listOf(R.id.bLogout, R.id.bDeleteAccount), listOf(details.bLogout, details.bDeleteAccount).map { it.id })

        val entry = inflate(R.layout.auth_fragment_entry) as AuthFragmentEntryBinding
        assertEquals(
            listOf(R.id.loginOpenSolidButton, R.id.registerOpenSolidButton, R.id.signInWithGoogleButton,
                R.id.signInWithFbButton, R.id.authTermsCheckBox, R.id.authTermsText, R.id.authOrText,
                R.id.authLeftDivider, R.id.authRightDivider),
            listOf(entry.loginOpenSolidButton, entry.registerOpenSolidButton, entry.signInWithGoogleButton,
                entry.signInWithFbButton, entry.authTermsCheckBox, entry.authTermsText, entry.authOrText,
                entry.authLeftDivider, entry.authRightDivider).map { it.id })

        // Field names in camel case map to the snake-case ids of the login buttons, so the id list
        // shows which view each field holds.
        val login = inflate(R.layout.auth_fragment_login) as AuthFragmentLoginBinding
        assertEquals(
            listOf(R.id.authLoginTitle, R.id.google_login_button, R.id.facebook_login_button, R.id.custom_login_button,
                R.id.forgotPasswordButton, R.id.emailEditText, R.id.passwordEditText),
            listOf(login.authLoginTitle, login.googleLoginButton, login.facebookLoginButton, login.customLoginButton,
                login.forgotPasswordButton, login.emailEditText, login.passwordEditText).map { it.id })

        val register = inflate(R.layout.auth_fragment_register) as AuthFragmentRegisterBinding
        // The register layout's root view is also exposed as its rootLayout field.
        assertSame(register.root, register.rootLayout)
        assertEquals(R.id.emailEditText, register.emailEditText.id)
        assertEquals(R.id.passwordEditText, register.passwordEditText.id)
        assertEquals(R.id.sendButton, register.sendButton.id)
        assertEquals(R.id.terms, register.terms.id)
        // The binding that inflate returned is the one stored on its root view.
        assertSame(register, DataBindingUtil.getBinding<ViewDataBinding>(register.root))
        // Runs any work posted during inflation before the activity is torn down.
        shadowOf(Looper.getMainLooper()).idle()
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }
}
