/*
 * Keeps the last fetched gym info as JSON in private shared preferences, in one app-wide instance
 * from getInstance. Every getter decodes the stored text again. getSiteId and getLocationSettings
 * both derive from getGymInfo, so they see a save at once.
 */
package credentials

import android.content.Context
import com.weldaza.fma.core.data.remote.model.GymInfo
import com.weldaza.fma.model.LocationMBOSettings
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/** The legacy settings store, which keeps the last fetched gym info for the older screens. */
class CredentialsManager private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("credentials", Context.MODE_PRIVATE)

    fun saveGymInfo(gymInfo: GymInfo) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        // The text is written with the default Json, while the reader ignores unknown keys.
        prefs.edit().putString(KEY_GYM_INFO, Json.encodeToString(gymInfo)).apply()
    }

    /** The last fetched gym info, or null before the first. */
    fun getGymInfo(): GymInfo? = prefs.getString(KEY_GYM_INFO, null)?.let { json.decodeFromString<GymInfo>(it) }

    /** The site of the last fetched gym; 0 before the first. */
    fun getSiteId(): Int = getGymInfo()?.siteId?.toInt() ?: 0

    /** The last fetched gym's settings (its country), or null before the first or when it names none. */
    fun getLocationSettings(): LocationMBOSettings? =
        getGymInfo()?.contact?.countryCode?.let { LocationMBOSettings(it) }

    companion object {
        private const val KEY_GYM_INFO = "gym_info"
        private val json = Json { ignoreUnknownKeys = true }

        @Volatile
        private var instance: CredentialsManager? = null

        @JvmStatic
        fun getInstance(context: Context): CredentialsManager =
            instance ?: synchronized(this) {
                // Checked again under the lock so two threads cannot create two instances; keeping
                // the application context means the singleton holds no activity.
                instance ?: CredentialsManager(context.applicationContext).also { instance = it }
            }
    }
}
