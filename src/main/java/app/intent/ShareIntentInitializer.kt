/*
 * Fills a bare Intent so that it shares a list of files under one MIME type and subject. Each file
 * is turned into a share URI through the owner's FileStorage. It is passed as the block to
 * ShareIntents.createIntent, which then wraps the intent in a chooser.
 */
package app.intent

import android.content.Intent
import java.io.File

class ShareIntentInitializer(
    private val files: List<File>,
    private val mimeType: String,
    private val title: String,
    private val owner: ShareIntents
) : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        intent.apply {
            action = when {
                files.count() > 1 -> Intent.ACTION_SEND_MULTIPLE
                else -> Intent.ACTION_SEND
            }

            type = mimeType
            putExtra(Intent.EXTRA_SUBJECT, title)

            val fileManager = owner.fileManager
            when {
                files.count() > 1 -> {
                    val uris = files.mapNotNull { fileManager.getShareUri(it).getOrNull() }
                    putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
                }

                else -> {
                    // With no files, or a file whose URI cannot be made, the stream extra is set
                    // to null.
                    val item = files.firstOrNull()?.let(fileManager::getShareUri)?.getOrNull()
                    putExtra(Intent.EXTRA_STREAM, item)
                }
            }
        }
    }
}
