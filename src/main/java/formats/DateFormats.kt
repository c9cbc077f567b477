/*
 * A pattern with seconds but no time zone or fractional seconds.
 */
package formats

/** Date patterns of the API's strings. */
object DateFormats {
    const val ISO_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
}
