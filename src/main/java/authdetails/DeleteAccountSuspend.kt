package authdetails

import androidx.navigation.fragment.findNavController
import app.ui.util.MiscHelpers
import com.quanoria.android.apps.auth.lib.android.R
import com.quanoria.android.apps.auth.lib.android.ui.details.DetailsFragment

/**
 * Runs the account action of the login manager. On success the details screen is closed and a
 * confirmation is shown, on failure an error message with the cause is shown.
 */
suspend fun performDeleteAccount(detailsFragment: DetailsFragment) {
    // The screen is closed and the confirmation shown only when the result succeeds. On failure
    // the user stays on details and sees the cause.
    // The confirmation shows in the nav host, which stays when the details screen closes.
    val host = detailsFragment.requireParentFragment()
    detailsFragment.loginManager.deleteAccount()
            .onSuccess {
                                detailsFragment.findNavController().navigateUp()
                MiscHelpers.showSuccessMessageFragment(host, MiscHelpers.getStringFromFragment(R.string.TextAccountDeleted, detailsFragment))
            }
            .onFailure { error ->
                MiscHelpers.showErrorMessageFragment(detailsFragment, MiscHelpers.getStringFromFragment(R.string.TextErrorDeletingAccount, detailsFragment), error)
            }
}
