/*
 * Presentation options with an optional key, dialog flags and a completion callback; toString
 * labels it PresentationData.
 */
package presentation

data class KeyedPresentationData(
    val key: String?,
    val withAskDialog: Boolean,
    val withSuccessDialog: Boolean,
    val completion: () -> Unit
) {
    override fun toString(): String {
        return "PresentationData(key=$key, withAskDialog=$withAskDialog, withSuccessDialog=$withSuccessDialog, completion=$completion)"
    }
}
