package app.preview

import app.core.ProviderHolder
import app.data.PreviewData
import app.provider.PreviewProvider

/** Loads the previews and selects the stored preview if it is among them. */
internal suspend fun PreviewViewModel.loadPreviews() {
    val provider = ProviderHolder.current?.value as PreviewProvider?
    val loaded = provider?.loadPreviews()?.getOrNull()
    // A missing provider or a failed load replaces the list with an empty one, not the previous
    // list.
    previewListFlow.value = loaded ?: emptyList()
    // The stored preview is required even when the list is empty, and this throws without it.
    val selected = requireNotNull(savedStateHandle.get<PreviewData>("selectedPreviewIndex"))
    // The lookup depends on PreviewData equality. When no match is found, selectedIndex is left
    // unchanged.
    val index = previewListFlow.value.indexOf(selected).takeIf { it >= 0 }
    if (index != null) {
        emit(selectedIndex, index)
    }
}
