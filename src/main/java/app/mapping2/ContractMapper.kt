/*
 * Maps a cached ContractEntity to a domain Pass. Most fields are copied directly. The expiration,
 * activation and payment date strings are parsed with the appointment date-time format, and
 * programType is resolved through ProgramType.fromString.
 */
package app.mapping2

import com.weldaza.fma.core.data.cache.entities.ContractEntity
import com.weldaza.fma.core.domain.Pass
import com.mindbodyonline.domain.ProgramType
import dateformats.DateFormats.appointmentDateTime as ISO_DATETIME_FORMAT

internal fun ContractEntity.toContract() = Pass(
    id = id,
    clientId = clientId,
    name = name,
    active = active,
    expirationDate = ISO_DATETIME_FORMAT.parse(expirationDate),
    activatedDate = ISO_DATETIME_FORMAT.parse(activatedDate),
    paymentDate = ISO_DATETIME_FORMAT.parse(paymentDate),
    autoPay = autoPay,
    visitsUsed = visitsUsed,
    visitsTotal = visitsTotal,
    visitsRemaining = visitsRemaining,
    programType = ProgramType.fromString(programType),
    description = description,
    price = price,
    amount = amount
)
