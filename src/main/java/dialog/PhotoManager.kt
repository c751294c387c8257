package dialog

import app.core.SharedHelper
import app.draw.DrawParameters
import app.draw.DrawRepository
import app.draw.KeyedText
import app.files.AppSettings
import app.files.FileStorage
import app.location4.DrawResultWithLocationData
import app.location4.LocationData2
import java.io.File
import javax.inject.Inject
import kotlinx.datetime.Clock

/**
 * The photo saver of the screens: draws a place's texts on a photo in the chosen style (or the
 * default one) and saves the result beside the clear photo, which stays as it is.
 */
class PhotoManager @Inject constructor(
    private val sharedHelper: SharedHelper,
    private val localStorage: AppSettings,
    private val fileManager: FileStorage
) {
    /** The drawn photo goes to a new timestamped file in the app's folder; failures come back as values. */
    suspend fun savePhoto(file: File, styleId: Long?, locationData: LocationData2): Result<DrawResultWithLocationData> = runCatching {
        val output = fileManager.createTimestampedFile(Clock.System.now(), "jpg").getOrThrow()
        // The value is what gets drawn; the label names it in the style editor.
        val texts = sharedHelper.getDisplayItems(locationData).map { KeyedText(it.key, it.value, it.label) }
        val params = DrawParameters(file, output, styleId, texts, localStorage.getPhotoQuality())
        DrawResultWithLocationData(DrawRepository.instance.loadDrawResult(params).getOrThrow(), locationData)
    }
}
