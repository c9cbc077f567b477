/*
 * Exposes buy categories for the given category parameters as a Flow; the data source argument may
 * be null.
 */
package app.data

import params.CategoryParams
import com.weldaza.fma.core.domain.BuyCategory
import kotlinx.coroutines.flow.Flow

interface ClassRepository2 {
    fun observeClasses(params: CategoryParams, source: DataSource?): Flow<List<BuyCategory>>
}
