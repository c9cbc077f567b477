package app.data

import com.weldaza.fma.core.domain.Program
import kotlinx.coroutines.flow.Flow

/**
 * Exposes methods to get program info.
 */
interface ProgramRepository {

    /**
     * Gets [Flow] of programs.
     *
     * @param source [DataSource] to get programs.
     * @return [Flow] of the program list.
     */
    fun observePrograms(source: DataSource): Flow<List<Program>>
}
