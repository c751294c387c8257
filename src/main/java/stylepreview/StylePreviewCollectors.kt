package stylepreview

import app.camera.stylePreviewDelayedUpdate
import app.front.coroutines.LocationPagerAdapter
import com.quanoria.android.apps.text.photo.lib.android.ui.preview.StylePreviewFragment
import drawable.DrawableStyle
import kotlinx.coroutines.CoroutineScope

/** Shows the loaded styles in the pager, one page each, then returns to the saved position. */
class ItemsCollector(val fragment: StylePreviewFragment) : suspend (List<DrawableStyle>) -> Unit {
    override suspend fun invoke(styles: List<DrawableStyle>) {
        val dynamicData = ArrayList(fragment.viewModel.dynamicDataState.value.dynamicData)
        fragment.getBinding().stylePager.adapter = LocationPagerAdapter(fragment, styles, dynamicData)
        stylePreviewDelayedUpdate(fragment)
    }
}

/** Selects a style, such as a new one, and keeps its position as the saved one. */
class MessageCollector(val fragment: StylePreviewFragment) : suspend (DrawableStyle) -> Unit {
    override suspend fun invoke(style: DrawableStyle) {
        val position = fragment.viewModel.itemsState.value.indexOfFirst { it.id == style.id }
        if (position < 0) return
        fragment.viewModel.setCurrentItemPosition(position)
        fragment.getBinding().stylePager.setCurrentItem(position, false)
    }
}

/** Starts the camera once the styles are there and the camera permission is granted. */
class EventCollector(val fragment: StylePreviewFragment) : suspend (Unit) -> Unit {
    override suspend fun invoke(event: Unit) {
        fragment.cameraController.bindCamera()
    }
}

/**
 * Runs when the screen is first created: loads the styles, then asks for the camera permission
 * and refreshes the preview once it is answered.
 */
class StylePreviewRefreshCoroutine(
    val fragment: StylePreviewFragment,
    val refreshAction: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.viewModel.loadInitialState()
        fragment.hostActivity.awaitPermissionResult()
        refreshAction()
    }
}
