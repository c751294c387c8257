/*
 * Success-dialog flag with a completion callback and no key.
 */
package presentation

data class PresentationData(
    val withSuccessDialog: Boolean,
    val completion: () -> Unit
)
