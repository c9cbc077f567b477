/*
 * Converts gym contact details between the remote Contacts wrapper and ContactInfo. Reading fills
 * every gap with empty text, an empty list or 0.0 coordinates, so writing back sends those
 * defaults instead of nulls.
 */
package app.mapping2

import com.weldaza.fma.core.data.remote.model.Contact
import com.weldaza.fma.core.data.remote.model.Contacts
import com.weldaza.fma.core.data.remote.model.ExtraLink
import com.weldaza.fma.core.domain.ContactInfo

/**
 * A null receiver or a null inner contact yields a ContactInfo with all text empty, no extra links
 * and both coordinates at 0.0.
 */
fun Contacts?.toDomain(): ContactInfo = ContactInfo(
    title = this?.contact?.title.orEmpty(),
    address = this?.contact?.address.orEmpty(),
    address2 = this?.contact?.address2.orEmpty(),
    comments = this?.contact?.comments.orEmpty(),
    phone = this?.contact?.phone.orEmpty(),
    email = this?.contact?.email.orEmpty(),
    website = this?.contact?.website.orEmpty(),
    monday = this?.contact?.monday.orEmpty(),
    tuesday = this?.contact?.tuesday.orEmpty(),
    wednesday = this?.contact?.wednesday.orEmpty(),
    thursday = this?.contact?.thursday.orEmpty(),
    friday = this?.contact?.friday.orEmpty(),
    saturday = this?.contact?.saturday.orEmpty(),
    sunday = this?.contact?.sunday.orEmpty(),
    extraLinks = this?.contact?.extraLinks?.map { it.toDomain() } ?: emptyList(),
    latitude = this?.contact?.latitude ?: 0.0,
    longitude = this?.contact?.longitude ?: 0.0
)

/**
 * siteId and locationId are not held in ContactInfo, so the caller supplies them and both are sent
 * as strings. The location id goes into thirdPartyPaymentSiteId.
 */
fun ContactInfo.toData(siteId: Long, locationId: Int): Contacts = Contacts(
    Contact(
        title = title,
        address = address,
        address2 = address2,
        comments = comments,
        latitude = latitude,
        longitude = longitude,
        phone = phone,
        email = email,
        website = website,
        monday = monday,
        tuesday = tuesday,
        wednesday = wednesday,
        thursday = thursday,
        friday = friday,
        saturday = saturday,
        sunday = sunday,
        extraLinks = extraLinks.map { ExtraLink(it.url, it.label) },
        siteId = siteId.toString(),
        thirdPartyPaymentSiteId = locationId.toString()
    )
)
