/*
 * Lists the screen states as a sealed hierarchy. Error carries the failing Throwable and Ready
 * carries a nullable user id and primary location id, while the other seven states are data-free
 * objects.
 */
package app.ui.state

import com.weldaza.fma.feature.authentication.domain.IdentityUserId

sealed class UiState {
    object Loading : UiState()
    object Unauthenticated : UiState()
    object Offline : UiState()
    object Initial : UiState()
    data class Error(val cause: Throwable) : UiState()
    data class Ready(val userId: IdentityUserId?, val primaryLocationId: Int?) : UiState()
    object Empty : UiState()
    object Success : UiState()
    object Refreshing : UiState()
}
