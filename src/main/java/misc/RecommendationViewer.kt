package misc

import android.content.Context
import app.rating.RateStorage
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** The app's prompts to the user; its store counts the saves between rating requests. */
@Singleton
class RecommendationViewer @Inject constructor(@ApplicationContext context: Context) {
    val store: Any = RateStorage(context)
}
