/*
 * Builds a gym's buy categories from the service category response. There is one program item per
 * non-livestream category, then an auto-pay entry when one is flagged.
 */
package app.mapping2

import com.weldaza.fma.core.data.remote.model.GetServiceCategoryResponse
import com.weldaza.fma.core.domain.BuyCategory
import com.mindbodyonline.domain.ProgramType

fun GetServiceCategoryResponse.toDomain(gymId: Long): List<BuyCategory> {
    return buildList {
        categories.orEmpty().forEach { category ->
            if (category.livestreamEnabled == true || category.lorrenorLivestreamEnabled == true) {
                // Skips only this category. Null livestream flags count as false.
                return@forEach
            }
            // A missing id becomes program 0, and a missing type is read as "other".
            add(
                BuyCategory.ProgramCategoryItem(
                    programId = (category.id ?: 0).toLong(),
                    siteId = gymId,
                    categoryName = category.name.orEmpty(),
                    type = ProgramType.fromString(category.type ?: "other")
                )
            )
        }
        // Added last, and only when the flag is true rather than null.
        if (hasAutoPays == true) {
            add(BuyCategory.AutoPayItem(siteId = gymId))
        }
    }
}
