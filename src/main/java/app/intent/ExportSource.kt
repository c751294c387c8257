/*
 * Bundles an AppSessionManager and a FileStorage into one holder.
 */
package app.intent

import app.core4.AppSessionManager
import app.files.FileStorage

class ExportSource(
    val storage: AppSessionManager,
    val fileManager: FileStorage
)
