/*
 * Stores the current style with the given dynamic texts as its drawable texts, then emits a
 * message and signals drawableTextsFlow.
 */
package app.styleeditor

import drawable.DrawableText

suspend fun styleEditorAddData(viewModel: StyleEditorViewModel, dynamicTexts: List<DrawableText>) {
    viewModel.sizeCache.updateStyle(
        viewModel.styleState.value.copy(drawableTexts = dynamicTexts)
    )
    viewModel.emit(viewModel.messageEvents, viewModel.getString(2132018340))
    viewModel.drawableTextsFlow.emit(Unit)
}
