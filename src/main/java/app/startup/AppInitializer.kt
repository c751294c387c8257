package app.startup

import android.content.Context

/**
 * Hands the app's context to what is set up on the first start.
 */
class AppInitializer(val context: Context)
