/*
 * Fixed analytics strings: the cancellation kinds, and the attempt, success and failure steps of
 * confirmation dialogs.
 */
package tracking

object CancellationLabels {
    fun late() = "late_cancel"
    fun standard() = "standard_cancel"
}

/** The step of a confirmation dialog that an event reports. */
object ConfirmationDialogState {
    fun attempt() = "attempt"
    fun success() = "success"
    fun failure() = "failure"
}
