package modules

import android.Manifest
import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.permission.PermissionChecker
import app.permission.PermissionData
import app.permission.PermissionRequestController
import com.melralor.gps.coordinates.lite.R
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.scopes.ActivityScoped
import gps.GpsEnabledHandler

/**
 * The activity's location permission request and GPS switch.
 */
@Module
@InstallIn(ActivityComponent::class)
object PermissionModule {
    /**
     * Fine location, asked with coarse as Android 12 requires; the rationale dialog shows the
     * rationale text, the denial text is kept for later.
     */
    fun locationPermission(activity: FragmentActivity): PermissionRequestController = PermissionRequestController(
        activity,
        PermissionData(
            listOf(Manifest.permission.ACCESS_FINE_LOCATION),
            activity.getString(R.string.permission_location_rationale),
            activity.getString(R.string.permission_location_denied),
            listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        )
    )

    @Provides
    @ActivityScoped
    fun locationPermissionChecker(activity: Activity): PermissionChecker = locationPermission(activity as FragmentActivity)

    @Provides
    @ActivityScoped
    fun gpsEnabledHandler(activity: Activity): GpsEnabledHandler = GpsEnabledHandler(activity as FragmentActivity)
}
