package app.preview

/** Stores the inverted include-image setting. */
internal suspend fun PreviewViewModel.toggleIncludeImage() {
    // The new value is computed from settings as read at this moment.
    previewSource.u(uiState.value != true)
}
