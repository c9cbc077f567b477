/*
 * Supplies the fixed state strings that dialog events report.
 */
package dialog

/** What the user did with a dialog or picker, as events report it. */
object ConfirmationDialogState {
    fun shown() = "shown"
    fun accepted() = "accepted"
}
