package app.navigation

import android.os.Bundle
import androidx.core.os.bundleOf
import kotlin.reflect.KClass

/**
 * The extras FullscreenActivity reads: the fragment class to show and that fragment's arguments.
 */
fun buildFragmentBundle(fragmentClass: KClass<*>, arguments: Bundle?): Bundle =
    bundleOf(
        "fragmentClass" to fragmentClass.java,
        "arguments" to arguments,
    )
