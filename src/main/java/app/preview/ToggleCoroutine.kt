package app.preview

/** Stores the inverted include-image setting. */
internal suspend fun PreviewPagerViewModel.toggleIncludeImage() {
    // The new value is computed from settings as read at this moment.
    settingsStore.u(!settings.includeImage.value)
}
