package app.styleeditor

suspend fun styleEditorExport(viewModel: StyleEditorViewModel) {
    val sizeCache = viewModel.sizeCache
    val style = viewModel.styleState.value
    // Saves the current style first. The message and flow signal follow only after saving returns.
    sizeCache.saveStyle(style)
    viewModel.sendMessage(viewModel.messageChannel, viewModel.getString(2132018339))
    viewModel.drawableTextsFlow.emit(Unit)
}
