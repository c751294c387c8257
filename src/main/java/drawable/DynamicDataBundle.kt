package drawable

import android.os.Parcelable
import app.camera.PhotoCaptureMode
import kotlinx.parcelize.Parcelize

/**
 * What the text-on-photo screens draw for one place: the data set's key ("all" or "single"; a
 * style belongs to one), where photos are taken, and the data texts.
 */
@Parcelize
data class DynamicDataBundle(
    val id: String,
    val cameraSource: PhotoCaptureMode,
    val dynamicData: List<DynamicData>
) : Parcelable {
    /** The editor's name for [dynamicData]. */
    val texts: List<DynamicData> get() = dynamicData
}
