package app.camera

import com.quanoria.android.apps.text.photo.lib.android.ui.preview.StylePreviewFragment

suspend fun stylePreviewCapture(fragment: StylePreviewFragment) {
    // The camera (system app or in-app) is read from the data set at the moment of capture.
    fragment.fragmentBridge.capture(fragment.viewModel.dynamicDataState.value.cameraSource)
}
