/*
 * Imports the picked photo Uri into a file and hands it to the fragment for storing; a null Uri or
 * failed import passes null.
 */
package app.photo.preview

import android.net.Uri
import app.core3.PreviewHost

suspend fun loadPreviewPhotoCoroutine(photoUri: Uri?, dependencies: PreviewHost) {
    val photoFile = if (photoUri != null) {
        dependencies.locationUtils.importUri(photoUri).getOrNull()
    } else {
        null
    }

    dependencies.fragment?.handleCapturedFile(
            capturedFile = photoFile,
            store = true,
    )
}
