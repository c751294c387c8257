/*
 * Flat row form of a text, tied to its style by styleId. The horizontal and vertical metrics are
 * spread into separate rotation, size, position and swizzle columns instead of nested objects.
 * Unlike DrawableText it runs no checks, so any mode, style or range is accepted.
 */
package drawable

data class DrawableTextEntry(
    val id: Long,
    val styleId: Long,
    val text: String,
    val enabled: Boolean,
    val mode: Int,
    val textStyle: Int,
    val color: Int,
    val horizontalRotation: Double,
    val horizontalTextSize: Double,
    val horizontalPositionX: Double,
    val horizontalPositionY: Double,
    val verticalRotation: Double,
    val verticalTextSize: Double,
    val verticalPositionX: Double,
    val verticalPositionY: Double,
    val horizontalShouldSwizzle: Boolean,
    val verticalShouldSwizzle: Boolean
) {
    /**
     * The label reads DDrawableText, not the class name.
     */
    override fun toString(): String {
        return "DDrawableText(id=$id, styleId=$styleId, text=$text, enabled=$enabled, mode=$mode, textStyle=$textStyle, color=$color, horizontalRotation=$horizontalRotation, horizontalTextSize=$horizontalTextSize, horizontalPositionX=$horizontalPositionX, horizontalPositionY=$horizontalPositionY, verticalRotation=$verticalRotation, verticalTextSize=$verticalTextSize, verticalPositionX=$verticalPositionX, verticalPositionY=$verticalPositionY, horizontalShouldSwizzle=$horizontalShouldSwizzle, verticalShouldSwizzle=$verticalShouldSwizzle)"
    }
}
