package app.camera

import com.quanoria.android.apps.text.photo.lib.android.ui.preview.StylePreviewFragment

suspend fun stylePreviewCapture(fragment: StylePreviewFragment) {
    // Settings are read from the UI state at the moment of capture.
    fragment.photoCapture.capture(fragment.viewModel.uiState.value.photoSettings)
}
