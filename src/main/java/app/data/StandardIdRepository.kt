package app.data

import com.weldaza.fma.core.domain.common.StandardIdDataModel
import com.weldaza.fma.core.domain.interactor.StandardIdRequest

/**
 * Contract to access information required for general ID.
 */
interface StandardIdRepository {

    /**
     * Obtains the data used for people identification.
     */
    suspend fun getStandardId(standardIdRequest: StandardIdRequest): StandardIdDataModel
}
