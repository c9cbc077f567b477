/*
 * Stores the gym id in a private preferences file and mirrors it in a StateFlow loaded once at
 * construction, so observers get the current id and every later save.
 */
package gymstorage

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/** The selected gym id, kept in the app's preferences; -1 when none is selected. */
class GymIdStorage(context: Context) {
    private val prefs = context.getSharedPreferences("gym_selection", Context.MODE_PRIVATE)
    private val gymId = MutableStateFlow(prefs.getLong(KEY, -1L))

    fun currentGymId(): Long = gymId.value

    fun observeGymId(): Flow<Long> = gymId

    fun saveGymId(id: Long) {
        prefs.edit().putLong(KEY, id).apply()
        // Saving an id equal to the current one emits nothing new.
        gymId.value = id
    }

    private companion object {
        const val KEY = "selected_gym_id"
    }
}
