package app.core3

import app.files.FileStorage
import com.quanoria.android.apps.text.photo.lib.android.ui.preview.StylePreviewFragment

/** Where a photo taken or picked for the style preview goes: copied by [locationUtils], handed to [fragment]. */
interface PreviewHost {
    val locationUtils: FileStorage
    val fragment: StylePreviewFragment?
}
