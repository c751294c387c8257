package app.preview

import app.core.ProviderHolder
import app.data.PreviewData
import app.provider.PreviewProvider

/** Creates a share intent for the selected preview and launches it, or shows the error. */
internal suspend fun PreviewViewModel.sharePreview() {
    val preview = requireNotNull(savedStateHandle.get<PreviewData>("selectedPreviewIndex"))
    // Without a provider, nothing is shared and no error is shown.
    val provider = ProviderHolder.current?.value as PreviewProvider? ?: return
    // The image is only attached when enabled and actually available.
    val includeImage = if (uiState.value == true) {
        val image = preview.image
        // Either content at a URL or an existing file counts as available.
        image.content != null || image.file?.exists() == true
    } else {
        false
    }
    val result = provider.createShareIntent(preview.id, includeImage)
    result.onSuccess { onNavigationIntent(it) }
    // Success and failure are exclusive, so exactly one of launch and error happens.
    result.exceptionOrNull()?.let { postError(getString(2132017621), it) }
}
