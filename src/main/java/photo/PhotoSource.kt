package photo

import android.net.Uri
import java.io.File

/**
 * Both places a saved photo may be found; either may be missing.
 */
data class PhotoSource(val file: File?, val uri: Uri?)
