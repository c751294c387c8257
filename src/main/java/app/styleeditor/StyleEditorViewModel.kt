/*
 * Holds the editing state for a drawable style and its dynamic texts, both read from the
 * SavedStateHandle when the view model is created. The style and the texts live in state flows.
 * stylesFlow follows the style's drawableTexts, and selectedIndexState tracks which text is
 * chosen. Updates and refreshes are handed to styleEditorAddData and styleEditorExport in
 * viewModelScope coroutines, so they finish after the call returns and stop when the view model is
 * cleared.
 */
package app.styleeditor

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import measure.MeasureBuffer
import app.ui.util.MiscHelpers
import drawable.DrawableStyle
import drawable.DrawableText
import drawable.DrawableTextMetrics
import drawable.DynamicDataBundle
import drawable.NormalizedPoint
import drawable.TextContent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class StyleEditorViewModel(
    stateHandle: SavedStateHandle
) : BaseViewModel() {

    private val measureCache = MeasureBuffer(29)
    val sizeCache = MeasureBuffer(26)

    override val drawableTextsFlow = MutableSharedFlow<Unit>()

    // region ---------- State ----------
    val styleState = MutableStateFlow(
        requireNotNull(stateHandle.get<DrawableStyle>("style"))
    )

    /**
     * Construction fails if the bundle is absent or its texts are null, because requireNotNull
     * throws; a value of another type fails the cast instead.
     */
    private val textsState = MutableStateFlow(
        requireNotNull((stateHandle.get<Any>("dynamicDataBundle") as DynamicDataBundle?)?.texts)
    )

    /**
     * Exposes the mutable flow itself, so whoever reads it can also replace the texts.
     */
    override val drawableTextState get() = textsState
    // endregion

    // region ---------- Derived flows ----------
    override val stylesFlow = MiscHelpers.mapFlow(
        viewModelScope,
        styleState
    ) { it.drawableTexts }
    // endregion

    // region ---------- Local UI state ----------
    override val selectedIndexState = MutableStateFlow<Int?>(null)
    // endregion

    // region ---------- Controller implementation ----------
    override fun updateDrawableTexts(drawableTexts: List<DrawableText>) {

        // Runs asynchronously, so the texts flow may not reflect the new list when this returns.
        viewModelScope.launch { styleEditorAddData(this@StyleEditorViewModel, drawableTexts) }
    }

    override fun setSelectedIndex(index: Int?) {
        // A null index means no text is selected.
        selectedIndexState.value = index
    }

    override fun refresh() {

            viewModelScope.launch { styleEditorExport(this@StyleEditorViewModel) }
    }

    override fun createTextStyle(text: String): DrawableText {

        val content = TextContent(text)
        // Every new text starts at the same center point and metrics; only its content depends on
        // the argument.
        val center = NormalizedPoint(0.5, 0.5)
        // the same metrics object is passed for both metric slots
        val metrics = DrawableTextMetrics(0.5, 0.0, center, false)

        return DrawableText(0L, content, -1, 0, metrics, metrics)
    }
    // endregion
}
