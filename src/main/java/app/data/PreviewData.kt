package app.data

import android.os.Parcelable
import app.location4.Cloud
import app.location4.ImageSource
import app.location4.Local
import java.io.File
import kotlinx.parcelize.Parcelize

/**
 * One photo of the photo explorer: a file on this device, or content addressed by a URL; neither
 * when the place has no such photo.
 */
@Parcelize
data class PreviewImage(val file: File? = null, val content: String? = null) : Parcelable {
    constructor(source: ImageSource) : this((source as? Local)?.file, (source as? Cloud)?.url)
}

/**
 * A saved place's page in the photo explorer: [updatedTile] is its photo with the text (also
 * [image]), [defaultTile] the clear photo. Equal pages are found again by [equals].
 */
@Parcelize
data class PreviewData(val id: String, val updatedTile: PreviewImage, val defaultTile: PreviewImage) : Parcelable {
    constructor(id: String, mediaSource: ImageSource, mediaSource2: ImageSource) :
        this(id, PreviewImage(mediaSource), PreviewImage(mediaSource2))

    val image: PreviewImage get() = updatedTile
}
