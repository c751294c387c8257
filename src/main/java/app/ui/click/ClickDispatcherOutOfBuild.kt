package app.ui.click

// The kinds of ClickDispatcher that are not in the build: copies of library listeners (0-2, the
// Material text field's end icons; 7, the date picker), which the libraries keep for themselves,
// and 3, 5, 6 and the last branch, whose screens are not in the build yet (kind 8 is built). They join
// ClickDispatcher (ClickDispatcher.kt) as those screens come in.

import J7.e_2
import J7.k_2
import J7.v_2
import android.content.Intent
import android.net.Uri
import android.text.method.PasswordTransformationMethod
import android.view.View
import app.about.LegalFragment
import app.analytics.Analytics2
import app.base.BaseFragment
import app.config.AppConfig
import app.dialog.CancellableDialog
import app.dialog.action.DialogResult
import app.social.PreferenceFragment
import com.quanoria.android.apps.base.ui.lib.android.activity.FullscreenActivity
import com.google.android.gms.internal.play_billing.B_2

/** Click listener whose behaviour is picked by [action]; [target] is the object the click acts on. */
class ClickDispatcher(
    val action: Int,
    val target: Any
) : View.OnClickListener {

    /**
     * Each action code expects a fixed target type; a mismatched pair throws ClassCastException on
     * click. Any code other than 0–8 falls to the FullscreenActivity branch.
     */
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // clear the text of the input field
                val field = target as e_2
                val editText = field.i
                // With no EditText, nothing happens, not even q().
                if (editText != null) {
                    editText.text?.clear()
                    field.q()
                }
            }
            1 -> (target as k_2).u()
            2 -> {
                // show or hide the password, keeping the cursor position
                val toggle = target as v_2
                if (toggle.f != null) {
                    // The cursor is read before the transformation method changes and put back
                    // afterwards. A value of -1 means there is no selection, so it is not
                    // restored.
                    val selectionEnd = toggle.f.selectionEnd
                    if (toggle.f != null && toggle.f.transformationMethod is PasswordTransformationMethod) {
                        toggle.f.transformationMethod = null
                    } else {
                        toggle.f.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (selectionEnd >= 0) {
                        toggle.f.setSelection(selectionEnd)
                    }
                    toggle.q()
                }
            }
            3 -> (target as CancellableDialog).cancel()
            5 -> {
                // open the app's page in the store
                val fragment = target as BaseFragment
                B_2.n(Analytics2.tracker, "UpdateAppClick")
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                // Throws if AppConfig.instance is unset, so no link is built without an id.
                val config = requireNotNull(AppConfig.instance)
                intent.data = Uri.parse("market://details?id=" + config.applicationId)
                // If r() returns null, no activity starts, but the analytics event above has
                // already been sent.
                fragment.r()?.startActivity(intent)
            }
            6 -> (target as PreferenceFragment).refreshPreference()
            7 -> (target as com.google.android.material.datepicker.k_2<*>).o0()
            else -> (target as FullscreenActivity).o().d()
        }
    }
}
