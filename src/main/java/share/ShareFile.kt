package share

import android.graphics.Bitmap
import java.io.File

/** A picture to share: the file it is written to and its format. */
data class ShareFile(val file: File, val format: Bitmap.CompressFormat)
