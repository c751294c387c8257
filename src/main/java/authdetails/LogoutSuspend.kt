package authdetails

import androidx.navigation.fragment.findNavController
import app.ui.util.MiscHelpers
import com.quanoria.android.apps.auth.lib.android.ui.details.DetailsFragment

/**
 * Logs the user out, closes the details screen and shows a confirmation.
 */
suspend fun performLogout(detailsFragment: DetailsFragment) {
    // Navigation and the message run only after logout returns. An exception from it skips both.
    // The message shows in the nav host, which stays when the details screen closes.
    val host = detailsFragment.requireParentFragment()
    detailsFragment.loginManager.signOut()
    detailsFragment.findNavController().navigateUp()
    MiscHelpers.showSuccessMessageFragment(host, MiscHelpers.getStringFromFragment(2132018345, detailsFragment))
}
