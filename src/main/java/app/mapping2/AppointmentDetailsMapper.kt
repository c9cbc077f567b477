package app.mapping2

import com.weldaza.fma.core.data.remote.model.AppointmentDetails
import com.weldaza.fma.core.domain.AppointmentDetailsEntity
import com.weldaza.fma.core.domain.CancellabilityStatus

/** Same status names as the class details mapper. */
fun AppointmentDetails.toAppointmentDetailsEntity() = AppointmentDetailsEntity(
    appointmentTypeId = appointmentTypeId ?: 0,
    visitDataId = visitDataId ?: 0,
    cancellabilityStatus = when (cancellabilityStatus) {
        "LateCancellable" -> CancellabilityStatus.Restricted
        "NotCancellable" -> CancellabilityStatus.Locked
        else -> CancellabilityStatus.Allowed
    },
    notes = notes.orEmpty(),
)
