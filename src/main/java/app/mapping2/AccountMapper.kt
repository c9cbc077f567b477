/*
 * Converts a cached account entity into the domain Service, passing createdAt to the Date
 * constructor.
 */
package app.mapping2

import com.weldaza.fma.core.data.cache.entities.AccountEntity
import com.weldaza.fma.core.domain.Service

import java.util.Date

internal fun AccountEntity.toAccount(): Service = Service(
    id = id,
    dateCreated = Date(createdAt),
    serviceCategoryName = name,
    serviceName = description
)
