/*
 * Pairs an id with the source key that names its kind, so an encoder reads sourceKey and sourceId
 * the same way from every subclass. StringId and Location share the location key. An AppointmentId
 * may also carry a StaffId.
 */
package standardid

import com.lorrenor.consplat.data.StandardIdSourceKeys

/** One of the business's own ids to be encoded to a standard id, with the kind of thing it names. */
sealed class StandardIdRequest(val sourceKey: String, val sourceId: String) {
    /** A bare id string, as kept for a location. */
    class StringId(value: String) : StandardIdRequest(StandardIdSourceKeys.LOCATION.key, value)
    class CatalogItemId(id: String) : StandardIdRequest(StandardIdSourceKeys.PRICING_OPTION.key, id)
    class AppointmentId(id: String, val staff: StaffId? = null) : StandardIdRequest(StandardIdSourceKeys.APPOINTMENT_TYPE.key, id)
    class StaffId(id: String) : StandardIdRequest(StandardIdSourceKeys.STAFF.key, id)
    class ClassInstance(id: String) : StandardIdRequest(StandardIdSourceKeys.CLASS_INSTANCE.key, id)
    class Location(id: String) : StandardIdRequest(StandardIdSourceKeys.LOCATION.key, id)
    class Studio(id: String) : StandardIdRequest(StandardIdSourceKeys.STUDIO.key, id)

    /**
     * Example: from(42L) gives a StringId with sourceId "42" under the location key, while a
     * StaffId passed in comes back as the same instance.
     */
    companion object {
        /** A request stays as it is; any other value is taken as a bare id string. */
        fun from(value: Any): StandardIdRequest = value as? StandardIdRequest ?: StringId(value.toString())
    }
}
