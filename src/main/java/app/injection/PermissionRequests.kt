/*
 * Acts as the per-fragment owner in the dependency graph, keeping the component, the activity
 * owner and the fragment. For each fragment binding (kind 1, ids 0 to 5) it exposes one
 * ComponentFactory provider wrapped in DoubleCheck. ComponentFactory casts its owner back to this
 * class and reads these providers and the location request method, so bindings for one fragment
 * reuse each other's single instances. The permission methods, by contrast, build a new
 * PermissionRequestController on every call.
 */
package app.injection

import android.Manifest
import android.os.Build
import androidx.fragment.app.Fragment
import com.melralor.gps.coordinates.lite.R
import dagger.internal.DoubleCheck
import details.DetailsInjector
import details.EditorInjector
import details.ViewerInjector
import dialogs.ActionHolder
import app.navigation.BaseViewModel
import dialogs.DialogHolder
import dialogs.DialogInjector
import app.filter.store.FilterObserver
import dialogs.PickerInjector
import dialogs.PromptInjector
import dialogs.SettingsHolder
import dialogs.SheetInjector
import dialogs.ViewHolder
import export.ExportInjector
import graph.ComponentOwner
import intro.IntroInjector
import javax.inject.Provider
import labels.PermissionTexts
import lists.ListInjector
import main.ActivityHolder
import app.permission.PermissionData
import app.permission.PermissionRequestController
import saved.SavedInjector
import text.Strings

class PermissionRequests(
    val component: InjectionModule,
    retainedOwner: RetainedOwner,
    val activityOwner: ActivityOwner,
    val fragment: Fragment
) : ActivityHolder, DialogHolder, ActionHolder, ViewHolder, SettingsHolder, BaseViewModel, FilterObserver,
        DialogInjector, SheetInjector, PickerInjector, PromptInjector, DetailsInjector, EditorInjector,
        ViewerInjector, ListInjector, SavedInjector, ExportInjector, IntroInjector, ComponentOwner {

    /**
     * DoubleCheck builds on the first get() and returns that instance afterwards. Because building
     * is lazy, the id 3 factory can read locationSettingsCheckerProvider whatever the field order.
     */
    val routeNavigatorProvider: Provider<Any> = DoubleCheck.provider(ComponentFactory(component, this, 0, 1))
    val componentAdapterProvider: Provider<Any> = DoubleCheck.provider(ComponentFactory(component, this, 1, 1))
    val photoDialogLauncherProvider: Provider<Any> = DoubleCheck.provider(ComponentFactory(component, this, 2, 1))
    val locationSettingsCheckerProvider: Provider<Any> = DoubleCheck.provider(ComponentFactory(component, this, 4, 1))
    val locationUpdatesControllerProvider: Provider<Any> = DoubleCheck.provider(ComponentFactory(component, this, 3, 1))
    val savedAdapterFactoryProvider: Provider<Any> = DoubleCheck.provider(ComponentFactory(component, this, 5, 1))

    /**
     * Not cached: every call returns a new controller that covers fine location only, asked with
     * coarse as Android 12 requires.
     */
    fun locationPermissionRequest(): PermissionRequestController {
        val fragment = this.fragment
        val list = listOf(Manifest.permission.ACCESS_FINE_LOCATION)
        val rationale = Strings.forFragment(R.string.permission_location_rationale, fragment)
        val denied = Strings.forFragment(R.string.permission_location_denied, fragment)
        // Example: list is [ACCESS_FINE_LOCATION] and the last argument is [ACCESS_FINE_LOCATION,
        // ACCESS_COARSE_LOCATION]. The plus operator creates a new list and leaves list unchanged.
        return PermissionRequestController(fragment, PermissionData(list, denied, rationale, list + Manifest.permission.ACCESS_COARSE_LOCATION))
    }

    fun notificationPermissionRequest(): PermissionRequestController {
        val fragment = this.fragment
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that the controller
        // gets an empty list, although both texts are still resolved.
        val list = if (Build.VERSION.SDK_INT >= 33) {
            listOf(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            emptyList()
        }
        val rationale = Strings.forFragment(R.string.permission_notifications_rationale, fragment)
        val denied = Strings.forFragment(R.string.permission_notifications_denied, fragment)
        return PermissionRequestController(fragment, PermissionData(list, denied, rationale, null))
    }

    fun backgroundLocationPermissionRequest(): PermissionRequestController {
        val fragment = this.fragment
        // Background location is a separate permission from API 29; earlier SDKs pass an empty
        // list.
        val list = if (Build.VERSION.SDK_INT >= 29) {
            listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            emptyList()
        }
        // A missing context yields the text "null", as String.valueOf does.
        val rationale = fragment.context?.getString(R.string.permission_background_location_rationale, PermissionTexts.backgroundOptionLabel())
            .toString()
        val denied = fragment.context?.getString(R.string.permission_background_location_denied, PermissionTexts.backgroundOptionLabel())
            .toString()
        return PermissionRequestController(fragment, PermissionData(list, denied, rationale, null))
    }
}
