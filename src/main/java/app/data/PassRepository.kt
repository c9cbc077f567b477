package app.data

import com.weldaza.fma.core.domain.Pass
import kotlinx.coroutines.flow.Flow
import params.FindPassesParam

/**
 * Exposes methods to get passes info.
 */
interface PassRepository {

    /**
     * Finds passes using the provided param.
     *
     * @param findPassesParam [FindPassesParam] related with the Passes.
     * @param source [DataSource] to get the Passes.
     *
     * @return [Flow] of Passes.
     */
    fun observePasses(findPassesParam: FindPassesParam, source: DataSource?): Flow<List<Pass>>
}
