package credentials

import android.content.Context
import com.weldaza.fma.core.data.remote.model.GymInfo
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/** The legacy settings store, which keeps the last fetched gym info for the older screens. */
class CredentialsManager private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("credentials", Context.MODE_PRIVATE)

    fun saveGymInfo(gymInfo: GymInfo) {
        prefs.edit().putString(KEY_GYM_INFO, Json.encodeToString(gymInfo)).apply()
    }

    companion object {
        private const val KEY_GYM_INFO = "gym_info"

        @Volatile
        private var instance: CredentialsManager? = null

        @JvmStatic
        fun getInstance(context: Context): CredentialsManager =
            instance ?: synchronized(this) {
                instance ?: CredentialsManager(context.applicationContext).also { instance = it }
            }
    }
}
