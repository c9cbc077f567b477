/*
 * Success carries the staff list; Failure carries a message that may be null.
 */
package result

import com.weldaza.fma.core.domain.StaffDomain

/** A page of staff, or why it could not be had. */
sealed class PageResult {
    data class Success(val items: List<StaffDomain>) : PageResult()
    data class Failure(val message: String?) : PageResult()
}
