package app.styleeditor

import drawable.DynamicData

suspend fun styleEditorAddData(viewModel: StyleEditorViewModel, dynamicTexts: List<DynamicData>) {
    // Stores the current style combined with dynamicTexts, then reports and signals like export.
    viewModel.sizeCache.updateStyle(
        viewModel.styleState.value.withDynamicTexts(dynamicTexts)
    )
    viewModel.sendMessage(viewModel.messageChannel, viewModel.getString(2132018340))
    viewModel.drawableTextsFlow.emit(Unit)
}
