package app.data

import com.weldaza.fma.core.domain.Tab
import kotlinx.coroutines.flow.Flow
import params.ItemsParam

/**
 * Repository for observing items.
 */
interface ItemRepository {

    /**
     * Observes a list of items based on the provided [ItemsParam].
     */
    fun observeItems(param: ItemsParam, source: DataSource?): Flow<List<Tab>>
}
