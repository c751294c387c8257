package app.styleeditor

suspend fun styleEditorExport(viewModel: StyleEditorViewModel) {
    val sizeCache = viewModel.sizeCache
    val style = viewModel.styleState.value
    // Deletes the current style first. The message and flow signal follow only after deleting returns.
    sizeCache.deleteStyle(style)
    viewModel.emit(viewModel.messageEvents, viewModel.getString(2132018339))
    viewModel.drawableTextsFlow.emit(Unit)
}
