package modules

import android.Manifest
import android.os.Build
import androidx.fragment.app.Fragment
import app.files.AppSettings
import app.files.FileStorage
import app.intent.ShareIntents
import app.permission.PermissionData
import app.permission.PermissionRequestController
import app.photo.dialog.PhotoDialogLauncher
import app.routing.RouteNavigator
import com.melralor.gps.coordinates.lite.R
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent

/** The photo result dialog of a screen, with the storage permission its saving awaits. */
@Module
@InstallIn(FragmentComponent::class)
object PhotoModule {
    @Provides
    fun photoDialogLauncher(
        fragment: Fragment,
        shareIntents: ShareIntents,
        settings: AppSettings,
        fileManager: FileStorage,
        routing: RouteNavigator
    ): PhotoDialogLauncher {
        // WRITE_EXTERNAL_STORAGE is asked for only up to API 28; later the request has nothing to ask.
        val permissions = if (Build.VERSION.SDK_INT <= 28) listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE) else emptyList()
        val storage = PermissionData(permissions, fragment.getString(R.string.storage_permission_rationale), fragment.getString(R.string.storage_permission_denied))
        return PhotoDialogLauncher(fragment, shareIntents, settings, fileManager, PermissionRequestController(fragment, storage), routing)
    }
}
