/*
 * Keeps app files in a my_files folder under the app's external files directory. It imports files
 * and content Uris, copies photos under their location's read time, zips sets of files, builds
 * FileProvider share Uris and fetches cloud photos. The public suspend functions switch to
 * Dispatchers.IO and hand off to private blocking helpers, and the functions return Result, so I/O
 * failures come back as values. New names come from createTimestampedFile, which first needs
 * getBaseDirectory to find or create the folder; downloads go to the cache directory instead.
 */
package app.files

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import app.lifecycle2.SettingsStore
import app.location.LocationData
import app.location4.PhotoPath
import app.remote.RemoteSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import java.io.File
import java.net.URL
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

class FileStorage(
    private val context: Context,
    private val remoteSource: RemoteSource,
    private val config: SettingsStore
) {

    suspend fun importFile(file: File) = withContext(Dispatchers.IO) {
        importFileContent(file)
    }

    suspend fun importUri(uri: Uri) = withContext(Dispatchers.IO) {
        importUriContent(uri)
    }

    /**
     * The authority is the app id plus ".provider" and has to match the FileProvider the app
     * declares. A file outside that provider's configured paths makes getUriForFile throw, which
     * comes back as a failed Result.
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

    suspend fun zipFiles(files: List<File?>) = withContext(Dispatchers.IO) {
        zipFileList(files)
    }

    suspend fun copyToFolder(source: File, location: LocationData) = withContext(Dispatchers.IO) {
        copyFile(source, location)
    }

    fun createTimestampedFile(ts: Instant, ext: String): Result<File> {
        // Formatted in the device's default time zone with Locale.ROOT, so the digits stay ASCII.
        // A random suffix from 0 to 9999 separates files made in the same second.
        val date = SimpleDateFormat("dd-MM-yyyy_HH-mm-ss", Locale.ROOT).format(Date(ts.toEpochMilliseconds()))
        val filename = "${date}_${Random.nextInt(10000)}.$ext"
        return runCatching {
            val directory = getBaseDirectory().getOrThrow()
            File(directory + File.separator + filename).apply {
                // An existing file of that name is returned as is rather than treated as an error,
                // and the callers then write over it.
                if (!exists() && !createNewFile())
                    error("File does not exists")
            }
        }
    }

    fun getBaseDirectory(): Result<String> = runCatching {
        // getExternalFilesDir returns null when shared storage is unavailable, and that ends here
        // as a failure.
        val path = context.getExternalFilesDir(null)?.path
        requireNotNull(path) { "BasePath is null" }
        val directory = File(path + File.separator + "my_files")
        if (!directory.exists() && !directory.mkdirs())
            error("Directory does not exists")
        directory.path
    }

    /**
     * A local path wins over a cloud one. If the local file no longer exists, the result is a
     * failure, not a fallback to the cloud copy. With neither path set, the result is
     * success(null).
     */
    suspend fun resolveFile(photoPath: PhotoPath): Result<File?> = runCatching {
        when {
            photoPath.local != null ->
                getExistingFile(photoPath.local).getOrThrow()
            photoPath.cloud != null ->
                fetchRemoteFile(remoteSource.endpoints.streamPath+photoPath.cloud).getOrThrow()
            else -> null
        }
    }

    fun getExistingFile(path: String): Result<File> = runCatching {
        File(path).also { require(it.exists()) }
    }

    suspend fun fetchRemoteFile(url: String) = withContext(Dispatchers.IO) {
        downloadFile(url)
    }

    // Copies the file into the app's folder under a new timestamped name.
    private fun importFileContent(file: File): Result<File> = runCatching {
        val target = createTimestampedFile(Clock.System.now(), file.extension).getOrThrow()
        file.copyTo(target, overwrite = true)
    }

    private fun importUriContent(uri: Uri): Result<File> = runCatching {
        // A document provider's Uri names no file (…/document/msf%3A33): its display name, else its
        // type, gives the extension.
        val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment
        val extension = name?.substringAfterLast('.', "")?.takeIf { it.isNotEmpty() }
            ?: MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri)) ?: "tmp"
        val target = createTimestampedFile(Clock.System.now(), extension).getOrThrow()
        requireNotNull(context.contentResolver.openInputStream(uri)) { "Cannot open $uri" }.use { input ->
            target.outputStream().use { input.copyTo(it) }
        }
        target
    }

    // Makes sure each listed file is in the app's folder: a missing one is fetched as a cloud photo
    // is, under its own name (the upload's). Null entries and files not to be had are left out.
    private fun prepareFileList(files: List<File?>): Result<List<File>> = runCatching {
        // A download lands in the cache, is copied onto the missing file's path, and the cached
        // copy is deleted. A failed download just drops the file from the list, but a failing copy
        // aborts the whole list.
        files.filterNotNull().filter { file ->
            file.exists() || downloadFile(remoteSource.endpoints.streamPath + file.name)
                .map { it.copyTo(file, overwrite = true); it.delete() }.isSuccess
        }
    }

    // Packs the files into one zip; null entries are left out.
    private fun zipFileList(files: List<File?>): Result<File> = runCatching {
        val zip = createTimestampedFile(Clock.System.now(), "zip").getOrThrow()
        ZipOutputStream(zip.outputStream()).use { out ->
            files.filterNotNull().forEach { file ->
                out.putNextEntry(ZipEntry(file.name))
                file.inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
        zip
    }

    // Copies the file into the app's folder, named by the time the location was read.
    private fun copyFile(source: File, location: LocationData): Result<File> = runCatching {
        // The read time is converted through epoch milliseconds so that createTimestampedFile can
        // name the copy by it.
        val readDate = Instant.fromEpochMilliseconds(location.coordinate.readDate.value.toEpochMilli())
        source.copyTo(createTimestampedFile(readDate, source.extension).getOrThrow(), overwrite = true)
    }

    private fun downloadFile(url: String): Result<File> = runCatching {
        // Files in the cache are named by the URL's last path segment, so a later download with
        // the same name overwrites an earlier one.
        val target = File(context.cacheDir, url.substringAfterLast('/'))
        URL(url).openStream().use { input -> target.outputStream().use { input.copyTo(it) } }
        target
    }
}
