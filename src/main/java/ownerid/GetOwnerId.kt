/*
 * Reads the owner id from an integer resource on every invoke and widens it to Long.
 */
package ownerid

import android.content.Context
import com.weldaza.fma.R

/** The business (owner) this app is built for, from the app's resources. */
class GetOwnerId(private val context: Context) {
    operator fun invoke(): Long = context.resources.getInteger(R.integer.owner_id).toLong()
}
