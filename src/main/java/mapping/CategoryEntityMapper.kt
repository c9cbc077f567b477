package mapping

import com.mindbodyonline.domain.ProgramType
import com.weldaza.fma.core.data.cache.entities.ServiceCategoryEntity
import com.weldaza.fma.core.domain.BuyCategory

/** Buy categories to and from their cache rows; [sortOrder] keeps the gateway's order. */
object CategoryEntityMapper {
    /**
     * An auto-pay item keeps only its site id, so its row has program id 0 and no name or type; a
     * program category's type is stored by its name.
     */
    fun toEntity(category: BuyCategory, sortOrder: Int): ServiceCategoryEntity = when (category) {
        is BuyCategory.ProgramCategoryItem -> ServiceCategoryEntity(
            category.siteId, category.programId, category.categoryName, category.type.name, false, sortOrder
        )
        is BuyCategory.AutoPayItem -> ServiceCategoryEntity(category.siteId, 0, null, null, true, sortOrder)
    }

    fun toDomain(entity: ServiceCategoryEntity): BuyCategory =
        if (entity.isAutoPay) {
            BuyCategory.AutoPayItem(entity.siteId)
        } else {
            BuyCategory.ProgramCategoryItem(
                entity.programId, entity.siteId, entity.name.orEmpty(), ProgramType.fromString(entity.type)
            )
        }
}
