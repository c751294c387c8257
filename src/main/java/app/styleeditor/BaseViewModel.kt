package app.styleeditor

import drawable.DrawableText
import drawable.DynamicData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * The style editor's view model as StyleEditorFragment sees it: the style's texts, the place's
 * data texts, the open tool and the editing commands.
 */
abstract class BaseViewModel : app.navigation.BaseViewModel() {
    /** Emits once the style was saved or deleted: the editor is done. */
    abstract val drawableTextsFlow: Flow<Unit>
    abstract val drawableTextState: StateFlow<List<DynamicData>>
    abstract val stylesFlow: StateFlow<List<DrawableText>>
    /** The open tool: 0 size, 1 text style, 2 rotation, 3 colour; null none. */
    abstract val selectedIndexState: StateFlow<Int?>

    abstract fun updateDrawableTexts(drawableTexts: List<DrawableText>)
    abstract fun setSelectedIndex(index: Int?)
    abstract fun refresh()
    abstract fun createTextStyle(text: String): DrawableText
}
