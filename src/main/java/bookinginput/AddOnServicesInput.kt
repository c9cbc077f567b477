/*
 * Names the two ways to look up appointment add-ons: by standard ids, or by numeric site, location
 * and type ids.
 */
package bookinginput

import com.weldaza.fma.core.domain.common.StandardIdDataModel

/** Which add-ons to look up: by the cart's standard ids, or by site, location and appointment type. */
sealed class AddOnServicesInput {
    data class ByStandardIds(
        val locationStandardId: StandardIdDataModel,
        val appointmentTypeStandardId: StandardIdDataModel,
    ) : AddOnServicesInput()

    data class BySiteAndLocation(val siteId: Long?, val locationId: Long?, val appointmentTypeId: Int) : AddOnServicesInput()
}
