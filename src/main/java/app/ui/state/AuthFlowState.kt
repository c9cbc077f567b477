/*
 * Marks the three stages an authentication flow can be in: started, completed or cancelled.
 */
package app.ui.state

sealed class AuthFlowState {
    object Started: AuthFlowState()
    object Completed: AuthFlowState()
    object Cancelled: AuthFlowState()
}
