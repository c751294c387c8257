package app.core

import kotlinx.coroutines.flow.StateFlow

/** The photo explorer's source of photos (an app.provider.PreviewProvider), set by the app at start. */
object ProviderHolder {
    var current: StateFlow<Any?>? = null
}
