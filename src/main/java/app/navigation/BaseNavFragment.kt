/*
 * Base fragment that drives screen tracking, orientation and the options menu from its
 * `navigation` value. Each hook acts only when `navigation.asTypedResult()` is non-null. Creation
 * passes the key to `Analytics`, resume applies the screen's orientation mode, and destroy unlocks
 * orientation again. Menu clicks and plain view clicks both end in `onMenuItemSelected`.
 */
package app.navigation

import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import app.analytics.Analytics
import app.navigation.OrientationController.Companion.orientationController
import app.ui.util.asTypedResult

abstract class BaseNavFragment : Fragment(), View.OnClickListener {

    internal val menuItemIds = mutableListOf<Int>()

    abstract val navigation: NavigationKey

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navigation.asTypedResult()?.let {
            Analytics.trackScreen(it.key, this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        navigation.asTypedResult()?.let {
            // The state check skips the unlock once the activity's lifecycle has been destroyed.
            activity?.takeIf { a -> a.lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED) }
                ?.orientationController()?.applyOrientation(OrientationMode.Unlocked)
        }
    }

    override fun onResume() {
        super.onResume()
        val n = navigation.asTypedResult() ?: return
        activity?.orientationController()?.applyOrientation(n.orientationMode)
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The provider is bound to `viewLifecycleOwner`, so the menu is removed when this view is
        // destroyed and added again with the next view.
        activity?.let { activity ->
            navigation.asTypedResult()?.optionsMenuId?.let { optionsMenuId ->
                activity.addMenuProvider(
                    OptionsMenuProvider(
                        menuResId = optionsMenuId,
                        fragment = this
                    ),
                    viewLifecycleOwner
                )
            }
        }
    }

    open fun onMenuItemSelected(resId: Int) {}

    /**
     * Final so that clicks always go through `onMenuItemSelected`. A null view or its id is
     * ignored.
     */
    final override fun onClick(v: View?) {
        val id = v?.id ?: return
        onMenuItemSelected(id)
    }
}
