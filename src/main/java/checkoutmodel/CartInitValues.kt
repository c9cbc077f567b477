/*
 * Lists the kinds of values a cart can start from: ids still to convert, an appointment's standard
 * ids, a class booking, or a point-of-sale purchase. CartInitialization.Initialize reads a
 * business id from each kind, so every kind must keep a field it can use.
 */
package checkoutmodel

import standardid.StandardIdRequest

/** What a cart is started with. */
sealed class CartInitValues {
    /** Ids still to be encoded: [serviceCartId] is the location's. */
    data class ConvertedValues(
        val serviceCartId: String?,
        val catalogItem: StandardIdRequest.CatalogItemId?,
        val appointment: StandardIdRequest.AppointmentId?,
        val siteId: String,
    ) : CartInitValues()

    /** Standard ids of an appointment to book, with the add-ons taken with it. */
    data class AppointmentValues(
        val locationId: String,
        val serviceId: String,
        val staffId: String,
        val startDateTime: String,
        val addOnIds: List<String> = emptyList(),
    ) : CartInitValues()

    /**
     * Wraps a booked class; CartInitialization uses the site id of its class instance as the
     * business.
     */
    data class ClassEntity(val classEntity: BookedClass) : CartInitValues()

    /**
     * The instance sits one level down, so the site is read as classEntity.classInstance.siteId.
     */
    data class BookedClass(val classInstance: ClassInstance, val locationId: Long)
    /**
     * [siteId] is text, like the business ids of the converted and appointment values.
     */
    data class ClassInstance(val siteId: String, val id: Long)

    /** A point-of-sale cart for the client [userId] at [siteId], holding a catalog item, a package or an option for the appointment type [sessionTypeId]. */
    data class PointOfSale(val siteId: Int, val userId: String?, val catalogItemId: Long?, val packageId: Long?, val sessionTypeId: Long? = null) : CartInitValues()
}
