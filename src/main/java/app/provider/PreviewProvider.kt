package app.provider

import android.content.Intent
import app.core4.FragmentStore
import app.data.PreviewData
import app.intent.ShareIntents
import app.location4.Local
import javax.inject.Inject
import javax.inject.Provider
import sync.DataManager

/**
 * The photo explorer's pages from the saved places: each place with a photo gives a page with its
 * photo with the text and its clear photo. A page is shared as a photo when it has one on this
 * device, else as the place's text.
 */
class PreviewProvider @Inject constructor(
    private val dataManager: dagger.Lazy<DataManager>,
    private val converter: Provider<FragmentStore>,
    private val shareIntents: Provider<ShareIntents>
) {
    suspend fun loadPreviews(): Result<List<PreviewData>> = runCatching {
        dataManager.get().getAllItems()
            .map { PreviewData(it.id, converter.get().toMediaSource(it.photoPath), converter.get().toMediaSource(it.clearPhotoPath)) }
            .filter { page -> listOf(page.updatedTile, page.defaultTile).any { it.file != null || it.content != null } }
    }

    /** Shares the photo with the text when [includeImage], else the clear photo. */
    suspend fun createShareIntent(id: String, includeImage: Boolean): Result<Intent> = runCatching {
        val place = requireNotNull(dataManager.get().getLocationById(id).getOrThrow()) { "No saved place $id" }
        val photo = converter.get().toMediaSource(if (includeImage) place.photoPath else place.clearPhotoPath)
        val file = (photo as? Local)?.file
        if (file != null) shareIntents.get().createPhotoIntent(place, file) else shareIntents.get().createTextIntent(place)
    }
}
