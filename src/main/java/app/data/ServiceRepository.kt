/*
 * Streams the list of services matching ServiceListParams as a Flow, read from the DataSource the
 * caller must supply.
 */
package app.data

import app.params.ServiceListParams
import com.weldaza.fma.core.domain.Service
import kotlinx.coroutines.flow.Flow

interface ServiceRepository {
    fun observeServices(
        params: ServiceListParams,
        source: DataSource,
    ): Flow<List<Service>>
}
