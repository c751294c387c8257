/*
 * Builds an ordered list of named diagnostic values that describe the app, device, display,
 * locale, connectivity, permissions, power, notification and audio state at the moment it is
 * called. Each value comes from Android system services, `Build` constants, the shared
 * `AppLifecycleTracker` and `CrashReporter` objects, or the injected `ScreenTracker`. That
 * injected instance supplies a sensor listener, the screen and action sequences and earlier
 * issues, while the `ScreenTracker` companion supplies the application context. Where a service or
 * API level is missing, most entries yield null or a fixed fallback value. Some lookups are
 * wrapped in `runCatching`, but `requireNotNull` and unchecked calls let an exception abort the
 * whole list. The list includes a blocking network ping, so the caller decides which thread pays
 * for it.
 */
package app.analytics

import app.device.RootChecker
import app.format.ByteFormatter
import app.lifecycle2.AppLifecycleTracker
import app.util.getVolumePercent
import app.util.hasPermissions
import app.util.pingBlocking
import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.LocationManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.os.StatFs
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.Display
import androidx.core.app.LocaleManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import java.net.URL
import java.util.Locale
import kotlin.math.pow
import kotlin.math.sqrt
import kotlin.time.Duration.Companion.seconds
import kotlin.time.measureTimedValue

/**
 * Suppresses the Android lint hardware-identifier check once for the whole class instead of at
 * each call; the `collector` field is read only for its listener, sequences and previous issues.
 */
@SuppressLint("HardwareIds")
class DeviceInfoCollector(private val collector: ScreenTracker) {

	/**
	 * `listOf` evaluates its arguments left to right, so every reading is taken in the order
	 * written. For example, `Time` is captured before the ping runs, and every entry after the
	 * ping is read only once the ping has returned. Values stay as objects such as `Instant`,
	 * `Locale`, `Duration` or lists, so the consumer of the pairs decides how to render them.
	 */
	suspend fun CoroutineScope.collect(): List<Pair<String, Any?>> {
		// Any exception that escapes an entry, such as from a failed `requireNotNull` or cast,
		// throws out of `collect` and no partial list is returned.
		return listOf(
			/* Application-specific values. */
			Pair("AppName", AppLifecycleTracker.get().appLabel),
			Pair("FirebaseUserId", CrashReporter.instance.userId()),
			Pair("VersionCode", AppLifecycleTracker.get().versionCode),
			Pair("VersionName", AppLifecycleTracker.get().versionName),
			Pair("AppId", AppLifecycleTracker.get().appId),
			Pair("PackagedName", AppLifecycleTracker.get().context.packageName),

			/* Values collected from android.os.Build */
			Pair("Manufacturer", Build.MANUFACTURER),
			Pair("Device", Build.DEVICE),
			Pair("Brand", Build.BRAND),
			Pair("System", "Android ${Build.VERSION.RELEASE}"),

			Pair("IsRooted", RootChecker.isRooted()),
			Pair("TotalRAMMemory", ByteFormatter.format(RootChecker.totalRamBytes(ScreenTracker.appContext()))),
			Pair("LowRAMMemory", ActivityManager.MemoryInfo().also { outInfo ->
				/* Get the system service of the ActivityManager so we can check the memory status. */
				ContextCompat.getSystemService(ScreenTracker.appContext(), ActivityManager::class.java)?.getMemoryInfo(outInfo)
			}.lowMemory),
			Pair("AvailableRAMMemory", run {
				// Each memory entry fills its own fresh `MemoryInfo`, so low-memory flag,
				// available bytes and threshold come from three separate snapshots. This one casts
				// the service directly, so a null service throws here instead of leaving default
				// zeros.
				val memoryInfo = ActivityManager.MemoryInfo()
				(ScreenTracker.appContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(
					memoryInfo
				)
				// `availMem` is a byte count; `ByteFormatter` turns it into the reported text.
				ByteFormatter.format(memoryInfo.availMem)
			}),
			Pair("ThresholdRAMMemory", ByteFormatter.format(ActivityManager.MemoryInfo().also { outInfo ->
				/* Get the system service of the ActivityManager so we can check the memory status. */
				ContextCompat.getSystemService(ScreenTracker.appContext(), ActivityManager::class.java)?.getMemoryInfo(outInfo)
			}.threshold)),
			Pair(
				"FreeDiscMemory", run {
					// `StatFs` reads the file system that holds the primary external storage
					// directory.
					StatFs(Environment.getExternalStorageDirectory().path).let {
						// Free bytes are block size times available blocks, in Long; for example,
						// 4096-byte blocks × 1,000,000 free blocks gives 4,096,000,000 bytes
						// before formatting.
						ByteFormatter.format(it.blockSizeLong * it.availableBlocksLong)
					}
				},
			),
			Pair("InstallerPackageName", runCatching {
				// API 30 and later read the installer from `InstallSourceInfo`, older releases use
				// the older `PackageManager` call. `runCatching` turns any thrown exception into
				// null, and an installer name of null also passes through as null.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ScreenTracker.appContext().packageManager.getInstallSourceInfo(ScreenTracker.appContext().packageName).installingPackageName
				else ScreenTracker.appContext().packageManager.getInstallerPackageName(ScreenTracker.appContext().packageName)
			}.getOrNull()),
			Pair(
				"WindowMetrics", requireNotNull(AppLifecycleTracker.instance).currentActivity?.windowManager?.let { windowManager ->
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) windowManager.currentWindowMetrics.let { windowMetrics ->
						"Bounds=${windowMetrics.bounds}, Density${windowMetrics.windowInsets}"
					} else {
						// Before API 30 the entry is the `toString` of a `DisplayMetrics`. If
						// `defaultDisplay` is null, it stays a freshly constructed object whose
						// fields were never filled.
						val metrics = DisplayMetrics()
						// The safe call skips filling when no display is returned; the whole
						// `WindowMetrics` entry is null when there is no current activity.
						windowManager.defaultDisplay?.getMetrics(metrics)
						"$metrics"
					}
				}),

			/* Values from the activity. */
			Pair(
				"DisplaySize", requireNotNull(AppLifecycleTracker.instance).currentActivity?.windowManager?.let { windowManager ->
					windowManager.defaultDisplay.let { display ->

						/* Get the metrics of the display. */
						val displayMetrics = DisplayMetrics()
						// Only `xdpi` and `ydpi` are used from these metrics: physical pixels per
						// inch on each axis.
						display.getMetrics(displayMetrics)

						// `getRealSize` reports the full display in pixels, including areas that
						// app-visible metrics can exclude.
						val realSize = Point()
						// The method is looked up by name and invoked reflectively; it fills
						// `realSize` in place, and a lookup or invoke failure throws out of
						// `collect`.
						Display::class.java.getMethod("getRealSize", Point::class.java)
							.invoke(display, realSize)
						// `x` and `y` hold the width and height in physical pixels after the
						// reflective call.
						val widthActual = realSize.x
						val heightActual = realSize.y

						/* Diagonal size in inches. */
						val width = displayMetrics.let {
							// Pixels divided by pixels-per-inch gives inches (Int / Float yields
							// Float), which is then squared.
							widthActual / it.xdpi
						}.toDouble().pow(2.toDouble())
						// The height term is computed the same way as the width term, using the
						// vertical density.
						val height = displayMetrics.let {
							// Using `ydpi` separately keeps the result right on displays whose two
							// axes have different densities.
							heightActual / it.ydpi
						}.toDouble().pow(2.toDouble())
						// Pythagoras gives the diagonal. For example, 1080×2400 px at 400 dpi on
						// both axes is 2.7 and 6.0 inches; 7.29 + 36 = 43.29, whose square root ≈
						// 6.58, formatted as "6.6-inch". `Locale.US` keeps the decimal point a
						// dot.
						String.format(Locale.US, "%.1f-inch", sqrt(width + height))
					}
				}),
			Pair("IsBigScreen", (ScreenTracker.appContext().resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE),
			Pair("IsDarkModeOn", (ScreenTracker.appContext().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES),
			Pair("FontScale", ScreenTracker.appContext().resources.configuration.fontScale),
			Pair("IsOrientationPortrait", ScreenTracker.appContext().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT),
			Pair("IsAutoRotationOn", Settings.System.getInt(ScreenTracker.appContext().contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1),
			Pair("Time", Clock.System.now()),
			Pair("Locale", Locale.getDefault()),
			Pair("ApplicationLocales", LocaleManagerCompat.getApplicationLocales(ScreenTracker.appContext()).toLanguageTags()),
			Pair("SystemLocales", LocaleManagerCompat.getSystemLocales(ScreenTracker.appContext()).toLanguageTags()),
			Pair("TimeZone", TimeZone.currentSystemDefault().toString()),
			Pair("Format24h", android.text.format.DateFormat.is24HourFormat(ScreenTracker.appContext())),
			Pair("SimOperator", ContextCompat.getSystemService(ScreenTracker.appContext(), TelephonyManager::class.java)?.simOperator),
			Pair("SimOperatorName", ContextCompat.getSystemService(ScreenTracker.appContext(), TelephonyManager::class.java)?.simOperatorName),

			Pair("IsSimAvailable", ContextCompat.getSystemService(ScreenTracker.appContext(), TelephonyManager::class.java)?.simState == TelephonyManager.SIM_STATE_READY),

			Pair("PingResponseTime", measureTimedValue {
				// `measureTimedValue` times the whole ping, including its waiting, and keeps only
				// whether the result was a success.
				URL("https://www.google.com/").pingBlocking(3.seconds).isSuccess
			}.let {
				// The duration is reported only for a successful ping; any failure gives null, so
				// the value never holds the time of a failed attempt.
				if (it.value) it.duration else null
			}),

			/* Connectivity values. */
			Pair("IsWifiOn", ContextCompat.getSystemService(ScreenTracker.appContext(), ConnectivityManager::class.java)?.run {
				// On API 23 and later the check uses the capabilities of the active network. When
				// there is no active network or no capabilities, the entry is null rather than
				// false.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return@run getNetworkCapabilities(activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
				// Older releases compare the legacy network type, so having no active network
				// gives false here.
				return@run activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI
			}),

			Pair("IsCellularOn", ContextCompat.getSystemService(ScreenTracker.appContext(), ConnectivityManager::class.java)?.run {
				// Same capability check as for Wi-Fi, but for the cellular transport; a missing
				// active network again yields null.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return@run getNetworkCapabilities(activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
				// Legacy fallback: a missing active network compares null with `TYPE_MOBILE` and
				// gives false.
				return@run activeNetworkInfo?.type == ConnectivityManager.TYPE_MOBILE
			}),

			Pair("HasBackgroundLocationPermission", if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) hasPermissions(ScreenTracker.appContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)
			else true),

			Pair("HasBluetoothPermission", if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) hasPermissions(ScreenTracker.appContext(), Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT)
			else true),

			Pair("IsGpsOn", LocationManagerCompat.isLocationEnabled(requireNotNull(ContextCompat.getSystemService(ScreenTracker.appContext(), LocationManager::class.java)))),

			Pair("HasGps", LocationManagerCompat.hasProvider(requireNotNull(ContextCompat.getSystemService(ScreenTracker.appContext(), LocationManager::class.java)), LocationManager.GPS_PROVIDER)),

			Pair("HasFineLocationPermission", hasPermissions(ScreenTracker.appContext(), Manifest.permission.ACCESS_FINE_LOCATION)),

			Pair("HasCoarseLocationPermission", hasPermissions(ScreenTracker.appContext(), Manifest.permission.ACCESS_COARSE_LOCATION)),

			Pair("HasNotificationPermission", if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) hasPermissions(ScreenTracker.appContext(), Manifest.permission.POST_NOTIFICATIONS)
			else true),

			Pair("HasWriteExternalStoragePermission", hasPermissions(ScreenTracker.appContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)),

			Pair("HasCameraPermission", hasPermissions(ScreenTracker.appContext(), Manifest.permission.CAMERA)),
			Pair("HasBackCamera", ScreenTracker.appContext().packageManager.run {
				// `FEATURE_CAMERA` is the platform flag for a back-facing camera.
				hasSystemFeature(PackageManager.FEATURE_CAMERA)
			}),
			Pair("HasFrontCamera", ScreenTracker.appContext().packageManager.run {
				// `FEATURE_CAMERA_FRONT` covers only a front-facing camera, so a device can report
				// false here and true for the back camera.
				hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
			}),
			Pair("HasAnyCamera", ScreenTracker.appContext().packageManager.run {
				// `FEATURE_CAMERA_ANY` is true when any camera is present, including external
				// ones.
				hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
			}),
			Pair("CanScheduleExactAlarms", if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ContextCompat.getSystemService(ScreenTracker.appContext(), AlarmManager::class.java)?.canScheduleExactAlarms()
			else true),
			Pair("RunningServices", requireNotNull(AppLifecycleTracker.instance).cancelReasons.toList()),
			Pair("RunningActivities", requireNotNull(AppLifecycleTracker.instance).activities),
			Pair("FirstAppInstallTime", Instant.fromEpochMilliseconds(
				ScreenTracker.appContext().packageManager.getPackageInfo(
					ScreenTracker.appContext().packageName, 0
				).firstInstallTime
			)),
			Pair("LastAppUpdateTime", Instant.fromEpochMilliseconds(
				ScreenTracker.appContext().packageManager.getPackageInfo(
					ScreenTracker.appContext().packageName, 0
				).lastUpdateTime
			)),
			Pair("LastUserLocation", runCatching {
				// Reading last known locations can throw `SecurityException` without location
				// permission; `runCatching` turns that into a null entry.
				ContextCompat.getSystemService(ScreenTracker.appContext(), LocationManager::class.java)?.let {
					// Only providers that are currently enabled are tried, in the order the
					// location manager lists them.
					for (provider in it.getProviders(true)) {
						// The first provider that holds a cached fix wins, and `return@let` leaves
						// the block with it. `continue` moves past providers that have none.
						return@let it.getLastKnownLocation(provider) ?: continue
					}
					// Reached when no enabled provider has a cached fix; the entry is then null
					// instead of a "lat,lon,time" string.
					null
				}
			}.getOrNull()?.let { location ->
				"${location.latitude},${location.longitude},${Instant.fromEpochMilliseconds(location.time)}"
			}),
			Pair("WorkingSensors", ContextCompat.getSystemService(ScreenTracker.appContext(), SensorManager::class.java)?.let { sensorManager ->
				sensorManager.getSensorList(Sensor.TYPE_ALL).map {
					// A sensor counts as working when it accepts a registration of the collector's
					// listener. An accepted registration is removed at once, so the probe leaves
					// no listener attached. The entry keeps only sensor names and is null without
					// a `SensorManager`.
					it to sensorManager.registerListener(collector.listener, it, SensorManager.SENSOR_DELAY_NORMAL).also { registered ->
						if (registered) sensorManager.unregisterListener(collector.listener, it)
					}
				}.filter { check ->
					/* Keep only the sensors that accepted the listener. */
					check.second
				}.map { it.first }.map { it.name }
			}),
			Pair("BluetoothBondedDevices", runCatching {
				// Lists names of paired devices only. Exceptions such as a missing Bluetooth
				// permission, and a missing adapter, both end up as null.
				ContextCompat.getSystemService(ScreenTracker.appContext(), BluetoothManager::class.java)?.adapter?.bondedDevices?.map { it.name }
			}.getOrNull()),
			Pair("IsMobileDataSaverOn", (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ContextCompat.getSystemService(ScreenTracker.appContext(), ConnectivityManager::class.java)?.restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED)),
			Pair("IsPowerSaveModeOn", ContextCompat.getSystemService(ScreenTracker.appContext(), PowerManager::class.java)?.isPowerSaveMode),
			Pair("IsLowPowerStandbyOn", if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ContextCompat.getSystemService(ScreenTracker.appContext(), PowerManager::class.java)?.isLowPowerStandbyEnabled
			else false),
			Pair("LowPowerLocationMode", if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ContextCompat.getSystemService(ScreenTracker.appContext(), PowerManager::class.java)?.locationPowerSaveMode?.let {
				// Maps the location power-save mode to a description. Any other constant maps to
				// null, which the elvis below reports as "Disabled", the same text used before API
				// 28.
				when (it) {
					PowerManager.LOCATION_MODE_ALL_DISABLED_WHEN_SCREEN_OFF -> "All location providers should be disabled when battery saver is on and the device is non-interactive."
					PowerManager.LOCATION_MODE_FOREGROUND_ONLY -> "All the location providers will be kept available, but location fixes should only be provided to foreground apps"
					PowerManager.LOCATION_MODE_GPS_DISABLED_WHEN_SCREEN_OFF -> "In this mode, the GPS based location provider should be disabled when battery saver is on and the device is non-interactive."
					PowerManager.LOCATION_MODE_THROTTLE_REQUESTS_WHEN_SCREEN_OFF -> "Location will not be turned off, but LocationManager will throttle all requests to providers when the device is non-interactive."
					else -> null
				}
			} ?: "Disabled"
			else "Disabled"),
			Pair(
				"IsAirplaneModeOn",
				Settings.Global.getInt(
					ScreenTracker.appContext().contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0
				) != 0
			),
			Pair(
				"BatteryLevel",
				ContextCompat.getSystemService(
					ScreenTracker.appContext(),
					BatteryManager::class.java
				)?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
			),
			Pair(
				"IsBatteryCharging", if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ContextCompat.getSystemService(
					ScreenTracker.appContext(), BatteryManager::class.java
				)?.isCharging
				else null
			),
			Pair(
				"NotificationInterruptionFilter",
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ContextCompat.getSystemService(
					ScreenTracker.appContext(), NotificationManager::class.java
				)?.currentInterruptionFilter?.let {
					// Maps the interruption filter to a description. Unknown filters, a missing
					// manager and releases before API 23 all fall back to the same "no
					// notifications suppressed" text as `INTERRUPTION_FILTER_ALL`, so that text
					// alone does not tell these cases apart.
					when (it) {
						NotificationManager.INTERRUPTION_FILTER_ALARMS -> "All notifications except those of category Notification.CATEGORY_ALARM are suppressed."
						NotificationManager.INTERRUPTION_FILTER_ALL -> "No notifications are suppressed"
						NotificationManager.INTERRUPTION_FILTER_NONE -> "All notifications are suppressed and all audio streams (except those used for phone calls) and vibrations are muted."
						NotificationManager.INTERRUPTION_FILTER_PRIORITY -> "All notifications are suppressed except those that match the priority criteria."
						else -> "No notifications are suppressed"
					}
				} ?: "No notifications are suppressed"
				else "No notifications are suppressed"
			),
			Pair(
				"RemoteConfigKeys", CrashReporter.instance.remoteConfigKeys()
					.toList()
					.sortedWith(compareBy { it })
			),
			Pair(
				"RemoteConfigId",
				CrashReporter.instance.remoteConfigId()
			),

			Pair(
				"ScreenSequence",
				collector.screenSequence.joinToString("->")
			),
			Pair(
				"ActionSequence",
				collector.actionSequence.joinToString("->")
			),
			Pair(
				"DidCrashOnPreviousExecution",
				CrashReporter.instance.didCrashOnPreviousExecution()
			),
			Pair("PreviousIssues", collector.previousIssues),
			Pair("SoundLevelNotification", ContextCompat.getSystemService(ScreenTracker.appContext(), AudioManager::class.java)
				?.getVolumePercent(AudioManager.STREAM_NOTIFICATION)),
			Pair("SoundLevelAlarm", ContextCompat.getSystemService(ScreenTracker.appContext(), AudioManager::class.java)
				?.getVolumePercent(AudioManager.STREAM_ALARM)),
			Pair("SoundLevelMusic", ContextCompat.getSystemService(ScreenTracker.appContext(), AudioManager::class.java)
				?.getVolumePercent(AudioManager.STREAM_MUSIC)),
			Pair("SoundLevelRing", ContextCompat.getSystemService(ScreenTracker.appContext(), AudioManager::class.java)
				?.getVolumePercent(AudioManager.STREAM_RING)),
			Pair("SoundLevelVoiceCall", ContextCompat.getSystemService(ScreenTracker.appContext(), AudioManager::class.java)
				?.getVolumePercent(AudioManager.STREAM_VOICE_CALL)),
			Pair("LastLowMemoryDate", requireNotNull(AppLifecycleTracker.instance).lastLowMemoryTime),
			Pair("MemoryInfo", requireNotNull(AppLifecycleTracker.instance).memoryInfo),
		)
	}
}
