package app.files

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import app.lifecycle2.SettingsStore
import app.location4.LocationData
import app.location4.PhotoPath
import app.remote.RemoteSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Instant
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

/**
 * Wraps file import, sharing and lookup under the app's external files directory. Calls that
 * return Result report failures as values rather than throwing.
 */
class FileStorage(
    private val context: Context,
    private val remoteSource: RemoteSource,
    private val config: SettingsStore
) {

    /**
     * Runs on the IO dispatcher so the blocking file work stays off the caller's thread.
     */
    suspend fun importFile(file: File) = withContext(Dispatchers.IO) {
        importFileContent(file)
    }

    suspend fun importUri(uri: Uri) = withContext(Dispatchers.IO) {
        importUriContent(uri)
    }

    /**
     * FileProvider throws IllegalArgumentException when the file lies outside the provider's
     * configured paths. runCatching turns that into a failed Result.
     */
    fun getShareUri(file: File) = runCatching {
        FileProvider.getUriForFile(
            context,
            "${config.appId}.provider",
            file
        )
    }

    suspend fun prepareFiles(files: List<File?>) = withContext(Dispatchers.IO) {
        prepareFileList(files)
    }

    suspend fun copyToFolder(source: File, location: LocationData) = withContext(Dispatchers.IO) {
        copyFile(source, location)
    }

    /**
     * The name is the formatted time plus a random suffix from 0 to 9999, such as
     * "<date>_4821.jpg". Two files made in the same second only collide if the suffixes match.
     */
    fun createTimestampedFile(ts: Instant, ext: String): Result<File> {
        val date = SimpleDateFormat("dd-MM-yyyy_hh-mm-ss", Locale.ROOT).format(Date(ts.toEpochMilliseconds()))
        val filename = "${date}_${Random.nextInt(10000)}.$ext"
        return runCatching {
            val directory = getBaseDirectory().getOrThrow()
            File(directory + File.separator + filename).apply {
                // An existing file with the same name is returned as is, not treated as an error.
                if (!exists() && !createNewFile())
                    error("File does not exists")
            }
        }
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, which gives a failed
     * Result. An existing directory is reused.
     */
    fun getBaseDirectory(): Result<String> = runCatching {
        val path = context.getExternalFilesDir(null)?.path
        requireNotNull(path) { "BasePath is null" }
        val directory = File(path + File.separator + "my_files")
        if (!directory.exists() && !directory.mkdirs())
            error("Directory does not exists")
        directory.path
    }

    suspend fun resolveFile(photoPath: PhotoPath): Result<File?> = runCatching {
        when {
            // A local path wins over a cloud path when both are set. With neither set, the result
            // is success(null), not a failure.
            photoPath.local != null ->
                getExistingFile(photoPath.local).getOrThrow()
            // The cloud value is appended to streamPath with no separator added.
            photoPath.cloud != null ->
                fetchRemoteFile(remoteSource.endpoints.streamPath+photoPath.cloud).getOrThrow()
            else -> null
        }
    }

    fun getExistingFile(path: String): Result<File> = runCatching {
        // A missing file gives a failed Result carrying IllegalArgumentException.
        File(path).also { require(it.exists()) }
    }

    suspend fun fetchRemoteFile(url: String) = withContext(Dispatchers.IO) {
        downloadFile(url)
    }
}
