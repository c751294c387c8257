/*
 * Loads the collected preview image into the page fragment.
 */
package app.preview

import app.data.PreviewImage

class UiStateCollector(
    val state: PreviewImage,
    val fragment: PreviewPageFragment
) {

    suspend fun run() {

        fragment.loadImage(state)
    }
}
