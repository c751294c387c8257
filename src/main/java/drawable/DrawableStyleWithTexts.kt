/*
 * Pairs one style record with its text entries; toString uses the DDrawableStyleWithTexts label.
 */
package drawable

data class DrawableStyleWithTexts(
    val drawableStyle: DrawableStyleRecord,
    val drawableTexts: List<DrawableTextEntry>
) {
    override fun toString(): String {
        return "DDrawableStyleWithTexts(drawableStyle=$drawableStyle, drawableTexts=$drawableTexts)"
    }
}
