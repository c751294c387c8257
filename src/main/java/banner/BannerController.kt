package banner

import androidx.fragment.app.FragmentActivity
import app.lifecycle2.AppStartListener
import app.lifecycle2.AppStartResult
import app.lifecycle2.Idle
import format.AdFormat
import loading.AdController

/** The app open ad: preloaded once consent allows it, shown at an app start when loaded. */
class BannerController : AdController(AdFormat.AppOpen), AppStartListener {
    val view get() = loader

    override suspend fun start(activity: FragmentActivity): AppStartResult {
        if (loader.cache.isLoaded()) show { }
        return Idle
    }
}
