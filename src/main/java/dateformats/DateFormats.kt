/*
 * Builds a fresh SimpleDateFormat on every read, because instances are not thread-safe; Locale.US
 * keeps the digits Western.
 */
package dateformats

import java.text.SimpleDateFormat
import java.util.Locale

object DateFormats {
    /** An appointment's local start as the appointment API writes it. */
    val appointmentDateTime get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
}
