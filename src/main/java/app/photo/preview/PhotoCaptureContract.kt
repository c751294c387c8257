/*
 * Activity result contract that starts camera capture writing the photo to the given Uri, asking
 * for the front or back camera, and reports whether capture succeeded.
 */
package app.photo.preview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult

class PhotoCaptureContract(
    val useFrontCamera: () -> Boolean
): ActivityResultContract<Uri, Boolean>() {

    override fun createIntent(context: Context, input: Uri): Intent {
        // Read on every launch, so the current camera choice applies.
        val useFrontCamera = useFrontCamera.invoke()
        val cameraFacingValue = if (useFrontCamera) {
            1
        } else {
            0
        }

        // The same choice is sent under three keys: as 1 or 0 for the two facing keys, and as a
        // boolean.
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, input)
            .putExtra("android.intent.extras.CAMERA_FACING", cameraFacingValue)
            .putExtra("android.intent.extras.LENS_FACING_FRONT", cameraFacingValue)
            .putExtra("android.intent.extra.USE_FRONT_CAMERA", cameraFacingValue != 0)
    }

    /**
     * Returning null means the camera activity is always launched.
     */
    override fun getSynchronousResult(
        context: Context,
        input: Uri
    ): SynchronousResult<Boolean>? = null

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        // Only RESULT_OK counts as success; the returned intent is ignored because the photo goes
        // to the input Uri.
        return resultCode == Activity.RESULT_OK
    }
}
