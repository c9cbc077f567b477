/*
 * Declares flows, keyed by class and location ids, for a class and for its payment status, which
 * are the two inputs that ClassEntity.toDetails takes.
 */
package legacy

import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.ClassPaymentStatusType
import kotlinx.coroutines.flow.Flow

/** One class and its payment status for the selected user, by class id. */
interface ClassRepositoryLegacy {
    fun fetchClassDetails(classId: Long, locationId: Long): Flow<ClassEntity>
    fun fetchClassPaymentStatus(classId: Long, locationId: Long): Flow<ClassPaymentStatusType>
}
