/*
 * Copies the service id, name, description and default time length onto a new SessionType, setting
 * only those four properties.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import com.weldaza.fma.feature.book.appointment.domain.model.PendingServiceData
import com.weldaza.fma.model.SessionType

// Map domain PendingServiceData into an API SessionType.
fun PendingServiceData.toSessionType(): SessionType = SessionType().apply {
    id = this@toSessionType.serviceId
    name = this@toSessionType.serviceName
    description = this@toSessionType.serviceDescription
    defaultTimeLength = this@toSessionType.defaultTimeLength
}
