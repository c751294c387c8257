package app.injection

import com.melralor.gps.coordinates.lite.App
import java.io.File

// Collects the file names stored with all saved locations and hands the non-null ones to the file manager.
internal suspend fun App.loadFileNames() {
    val locations = dataManager.get().data.getAll()

    val fileNames = mutableListOf<String?>()
    locations.forEach {
        it.run {
            fileNames.addAll(listOf(photoPath, clearPhotoPath))
        }
    }
    // Both ids may be null; nulls are dropped, so locations without photos add nothing.
    fileManager.get().prepareFiles(fileNames.filterNotNull().map(::File))
}
