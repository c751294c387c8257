package drawableview

import drawable.DrawableText

/**
 * What the style editor reads from the view that shows and edits a style's texts.
 */
interface DrawableTextHost {
    var hasChanges: Boolean

    fun setOnTextSelectionChangeListener(onTextSelectionChange: () -> Unit)

    fun getSelectedTexts(): List<DrawableText>

    fun getTexts(): List<DrawableText>
}
