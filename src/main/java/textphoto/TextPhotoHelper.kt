package textphoto

import androidx.navigation.NavController
import app.draw.StateListener
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The text-on-photo part's link to the host activity: its status listeners hear whether the
 * text-photo graph stands on one of its loader destinations (a style loading, a photo being drawn
 * and saved) or has left them.
 */
@Singleton
class TextPhotoHelper @Inject constructor() {

    fun addStatusListener(navController: NavController, onStateChange: (Boolean) -> Unit) {
        navController.addOnDestinationChangedListener(StateListener(onStateChange))
    }
}
