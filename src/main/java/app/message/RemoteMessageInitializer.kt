package app.message

import android.content.Context
import androidx.startup.Initializer
import com.quanoria.android.apps.lifecycle.manager.lib.android.LifecycleInitializer

/** Starts the remote messages at process start, once the lifecycle tracker they read exists. */
class RemoteMessageInitializer : Initializer<RemoteMessageHandler> {
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(LifecycleInitializer::class.java)

    override fun create(context: Context): RemoteMessageHandler =
        RemoteMessageHandler().also { RemoteMessageHandler.instance = it }
}
