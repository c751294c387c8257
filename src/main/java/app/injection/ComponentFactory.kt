/*
 * Turns a kind and an id into one concrete object for the dependency graph. get() first branches
 * on kind and casts owner to the owner type that branch needs. It then branches on id and
 * assembles the object from the shared InjectionModule, static AppModule helpers and sibling
 * providers on the owner. Nothing is cached here: PermissionRequests wraps each of its factories
 * in DoubleCheck to get one instance per owner. Some cases read static singletons such as
 * PlatformService.instance, ActionRegistry.instance, AccountProvider.client and
 * ConfigStore.instance, so those must be set before the first get() of such a binding.
 */
package app.injection

import account.AccountProvider
import android.Manifest
import android.os.Build
import androidx.fragment.app.FragmentActivity
import com.melralor.gps.coordinates.lite.R
import com.melralor.gps.coordinates.lite.ui.account.AccountViewModelImpl
import com.melralor.gps.coordinates.lite.ui.front.FrontViewModelImpl
import com.melralor.gps.coordinates.lite.ui.map.MapViewModelImpl
import com.melralor.gps.coordinates.lite.ui.saved.SavedViewModelImpl
import config.ConfigStore
import connection.ComponentAdapter
import core.ActionRegistry
import dagger.internal.Preconditions
import sync.DataManager
import data.SyncManager
import events.EventChannel
import formats.Formats
import graph.ComponentOwner
import javax.inject.Provider
import location.LocationPoller
import location.LocationSettingsChecker
import location.LocationUpdatesController
import modules.AppModule
import app.permission.PermissionData
import app.permission.PermissionRequestController
import app.photo.dialog.PhotoDialogLauncher
import platform.PlatformActivityController
import platformapi.PlatformService
import app.routing.RouteNavigator
import app.quanovo.SavedAdapterFactory
import app.intent.ShareIntents
import sorting.ListSorter
import app.files.AppSettings
import storage.FileManager
import text.Strings
import tracking.Tracker

// Builds activity bindings (kind 0), fragment bindings (kind 1) and view model bindings (any other kind) by id.
class ComponentFactory(
    val component: InjectionModule,
    val owner: ComponentOwner,
    val id: Int,
    val kind: Int
) : Provider<Any> {
    /**
     * A kind and owner that do not match fail as ClassCastException from the owner cast.
     * AssertionError is raised only for an id the chosen branch does not know, for example kind 1
     * with id 6.
     */
    override fun get(): Any = when (kind) {
        0 -> {
            val activityOwner = owner as ActivityOwner
            when (id) {
                0 -> {
                    val activity = activityOwner.activity
                    // The cast failure is rethrown as IllegalStateException naming the actual
                    // activity, so a host that is not a FragmentActivity fails with a readable
                    // message.
                    val fragmentActivity = try {
                        activity as FragmentActivity
                    } catch (e: ClassCastException) {
                        throw IllegalStateException("Expected activity to be a FragmentActivity: $activity", e)
                    }
                    Preconditions.checkNotNullFromProvides(fragmentActivity)
                    fragmentActivity
                }

                // Activity-level adapter: its texts come from activity.getString, and its location
                // request lists fine and coarse together. The fragment case (kind 1, id 1) instead
                // takes its request from PermissionRequests.locationPermissionRequest.
                1 -> {
                    val settings = component.appSettingsProvider.get() as AppSettings
                    val activity = activityOwner.fragmentActivityProvider.get() as FragmentActivity
                    // Fine and coarse location are requested on every API level; only the bluetooth
                    // set below depends on the version.
                    val locationPermissions = listOf(Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                    val locationRationale = activity.getString(R.string.permission_location_rationale)
                    val locationDenied = activity.getString(R.string.permission_location_denied)
                    // PermissionData takes the denied text before the rationale, so swapping the
                    // two variables would swap the messages. The trailing null is the slot that
                    // locationPermissionRequest fills with a wider list.
                    val locationData = PermissionData(locationPermissions, locationDenied, locationRationale, null)
                    val locationRequest = PermissionRequestController(activity, locationData)
                    // The activity is fetched from the provider a second time for the bluetooth
                    // controller, so both controllers are tied to whatever that provider returns.
                    val bluetoothActivity = activityOwner.fragmentActivityProvider.get() as FragmentActivity
                    // API 31 split bluetooth access into BLUETOOTH_CONNECT and BLUETOOTH_SCAN, and
                    // older devices get the single BLUETOOTH permission. For example, SDK 30
                    // yields [BLUETOOTH] and SDK 33 yields [BLUETOOTH_CONNECT, BLUETOOTH_SCAN].
                    val bluetoothPermissions = if (Build.VERSION.SDK_INT >= 31) {
                        listOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
                    } else {
                        listOf(Manifest.permission.BLUETOOTH)
                    }
                    val bluetoothRationale = bluetoothActivity.getString(2132017313)
                    val bluetoothDenied = bluetoothActivity.getString(2132017312)
                    val bluetoothData = PermissionData(bluetoothPermissions, bluetoothDenied, bluetoothRationale, null)
                    val bluetoothRequest = PermissionRequestController(bluetoothActivity, bluetoothData)
                    // This is the three-argument ComponentAdapter constructor; the fragment case
                    // uses the variant with an extra 0 byte.
                    ComponentAdapter(settings, locationRequest, bluetoothRequest)
                }

                2 -> {
                    val activity = activityOwner.fragmentActivityProvider.get() as FragmentActivity
                    // requireNotNull throws IllegalArgumentException if PlatformService.instance
                    // has not been assigned before this controller is first built.
                    val platformService = requireNotNull(PlatformService.instance)
                    val settings = component.appSettingsProvider.get() as AppSettings
                    val dispatchers = AppModule.dispatchers()
                    PlatformActivityController(activity, platformService, settings, dispatchers)
                }

                else -> throw AssertionError(id)
            }
        }

        // Fragment bindings need a PermissionRequests owner. Its DoubleCheck-wrapped providers let
        // these cases reuse sibling bindings such as routeNavigatorProvider and
        // locationSettingsCheckerProvider.
        1 -> {
            val fragmentOwner = owner as PermissionRequests
            when (id) {
                0 -> {
                    val fragment = fragmentOwner.fragment
                    val context = component.contextModule.context
                    Preconditions.checkNotNullFromProvides(context)
                    val exportSource = InjectionModule.exportSource(component)
                    val platformServices = InjectionModule.platformServices(component)
                    val settings = component.appSettingsProvider.get() as AppSettings
                    val sharedHelper = AppModule.sharedHelper()
                    val dialogProxy = component.dialogProxy()
                    // Throws IllegalArgumentException if ActionRegistry.instance is still null
                    // when the navigator is first requested.
                    val actions = requireNotNull(ActionRegistry.instance)
                    val localStorage = component.localStorage()
                    val clock = AppModule.clock()
                    RouteNavigator(fragment, context, exportSource, platformServices, settings, sharedHelper,
                            dialogProxy, actions, localStorage, clock)
                }

                1 -> {
                    val settings = component.appSettingsProvider.get() as AppSettings
                    // locationPermissionRequest builds a fresh controller on each call, so this
                    // adapter's location controller is separate from the one
                    // LocationUpdatesController gets.
                    val locationRequest = fragmentOwner.locationPermissionRequest()
                    val fragment = fragmentOwner.fragment
                    val bluetoothPermissions = if (Build.VERSION.SDK_INT >= 31) {
                        listOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
                    } else {
                        listOf(Manifest.permission.BLUETOOTH)
                    }
                    // Texts are resolved through the fragment rather than an activity, matching
                    // the fragment-bound PermissionRequestController below.
                    val bluetoothRationale = Strings.forFragment(2132017313, fragment)
                    val bluetoothDenied = Strings.forFragment(2132017312, fragment)
                    val bluetoothData = PermissionData(bluetoothPermissions, bluetoothDenied, bluetoothRationale, null)
                    val bluetoothRequest = PermissionRequestController(fragment, bluetoothData)
                    ComponentAdapter(settings, locationRequest, bluetoothRequest, 0.toByte())
                }

                2 -> {
                    val fragment = fragmentOwner.fragment
                    val shareIntents = component.shareIntentsProvider.get() as ShareIntents
                    val settings = component.appSettingsProvider.get() as AppSettings
                    val fileManager = component.fileManagerProvider.get() as FileManager
                    val storageFragment = fragmentOwner.fragment
                    // WRITE_EXTERNAL_STORAGE is requested only up to API 28. For example, SDK 28
                    // yields [WRITE_EXTERNAL_STORAGE], while SDK 29 gives the controller an empty
                    // list.
                    val storagePermissions = if (Build.VERSION.SDK_INT <= 28) {
                        listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    } else {
                        emptyList()
                    }
                    val storageRationale = Strings.forFragment(2132018333, storageFragment)
                    val storageDenied = Strings.forFragment(2132018332, storageFragment)
                    val storageData = PermissionData(storagePermissions, storageDenied, storageRationale, null)
                    val storageRequest = PermissionRequestController(storageFragment, storageData)
                    // Going through the owner's cached provider hands the launcher the same
                    // RouteNavigator that id 0 builds for this owner, rather than a second
                    // navigator.
                    val routeNavigator = fragmentOwner.routeNavigatorProvider.get() as RouteNavigator
                    PhotoDialogLauncher(fragment, shareIntents, settings, fileManager, storageRequest, routeNavigator)
                }

                3 -> {
                    val fragment = fragmentOwner.fragment
                    val locationRequest = fragmentOwner.locationPermissionRequest()
                    val settings = component.appSettingsProvider.get() as AppSettings
                    // Read from the owner's cached provider (id 4), so this controller and any
                    // other user share one LocationSettingsChecker per PermissionRequests.
                    val settingsChecker = fragmentOwner.locationSettingsCheckerProvider.get() as LocationSettingsChecker
                    val clock = AppModule.clock()
                    // The poller gets its own AppModule.clock() call, separate from the clock
                    // passed to the controller.
                    val pollerClock = AppModule.clock()
                    val poller = LocationPoller(pollerClock)
                    LocationUpdatesController(fragment, locationRequest, settings, settingsChecker, clock, poller)
                }

                4 -> {
                    val fragment = fragmentOwner.fragment
                    val localStorage = component.localStorage()
                    LocationSettingsChecker(fragment, localStorage)
                }

                5 -> {
                    val fragment = fragmentOwner.fragment
                    val settings = component.appSettingsProvider.get() as AppSettings
                    val analytics = AppModule.analytics()
                    SavedAdapterFactory(fragment, settings, analytics)
                }

                else -> throw AssertionError(id)
            }
        }

        else -> when (id) {
            // View model bindings: only id 1 uses the owner, casting it to ViewModelOwner for its
            // SavedStateHandle.
            0 -> {
                val dataManager = component.dataManagerProvider.get() as DataManager
                val syncManager = component.syncManagerProvider.get() as SyncManager
                // Throws IllegalArgumentException when AccountProvider.client is unset.
                val accountClient = requireNotNull(AccountProvider.client)
                AccountViewModelImpl(dataManager, syncManager, accountClient)
            }

            1 -> {
                val dataManager = component.dataManagerProvider.get() as DataManager
                val clock = AppModule.clock()
                val eventChannel = component.eventChannelProvider.get() as EventChannel
                val config = requireNotNull(ConfigStore.instance)
                val dispatchers = AppModule.dispatchers()
                val localStorage = component.localStorage()
                val filterHolder = InjectionModule.filterHolder(component)
                val resources = component.resourceProvider()
                val settings = component.appSettingsProvider.get() as AppSettings
                val preferences = component.sharedPreferences()
                // The owner cast comes after every other dependency has been resolved, so a wrong
                // owner type fails only after those provider calls have run.
                val savedStateHandle = (owner as ViewModelOwner).savedStateHandle
                FrontViewModelImpl(dataManager, clock, eventChannel, config, dispatchers, localStorage, filterHolder,
                        resources, settings, preferences, savedStateHandle)
            }

            2 -> {
                val dataManager = component.dataManagerProvider.get() as DataManager
                val shareIntents = component.shareIntentsProvider.get() as ShareIntents
                val exportSource = InjectionModule.exportSource(component)
                val settings = component.appSettingsProvider.get() as AppSettings
                val fileManager = component.fileManagerProvider.get() as FileManager
                val clock = AppModule.clock()
                val localStorage = component.localStorage()
                val filterHolder = InjectionModule.filterHolder(component)
                // A new ListSorter is made for each map view model. checkNotNullFromProvides
                // throws NullPointerException if Formats.standard is null.
                val sorter = ListSorter(20)
                val formats = Formats.standard
                Preconditions.checkNotNullFromProvides(formats)
                val preferences = component.sharedPreferences()
                MapViewModelImpl(dataManager, shareIntents, exportSource, settings, fileManager, clock, localStorage,
                        filterHolder, sorter, formats, preferences)
            }

            3 -> {
                val dataManager = component.dataManagerProvider.get() as DataManager
                val settings = component.appSettingsProvider.get() as AppSettings
                val fileManager = component.fileManagerProvider.get() as FileManager
                val shareIntents = component.shareIntentsProvider.get() as ShareIntents
                val exportSource = InjectionModule.exportSource(component)
                val clock = AppModule.clock()
                val localStorage = component.localStorage()
                // Tracker and ListSorter are constructed here, so no other binding sees these
                // instances.
                val tracker = Tracker(13)
                val filterHolder = InjectionModule.filterHolder(component)
                val sorter = ListSorter(20)
                val formats = Formats.standard
                Preconditions.checkNotNullFromProvides(formats)
                val analytics = AppModule.analytics()
                val preferences = component.sharedPreferences()
                SavedViewModelImpl(dataManager, settings, fileManager, shareIntents, exportSource, clock, localStorage,
                        tracker, filterHolder, sorter, formats, analytics, preferences)
            }

            else -> throw AssertionError(id)
        }
    }
}
