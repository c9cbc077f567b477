/*
 * Fetches one store category's catalog and wraps each entry in a container holding exactly one of
 * an item or a package.
 */
package com.weldaza.fma.feature.buy

import com.mindbodyonline.android.api.sales.model.pos.catalog.CatalogItem
import com.mindbodyonline.android.api.sales.model.pos.catalog.CatalogItemOrPackageContainer
import com.mindbodyonline.android.api.sales.model.pos.packages.CatalogPackage
import com.weldaza.fma.core.data.remote.service.PosCatalogService
import com.weldaza.fma.core.domain.BuyCategory

/** A store category's entries: items of a program category, or the auto-pay contracts as packages. */
class GetStoreCatalog(private val service: PosCatalogService) {
    suspend operator fun invoke(category: BuyCategory): List<CatalogItemOrPackageContainer> {
        // Only a program category has a program id. Any other category leaves it null, which also
        // asks the service for auto-pay entries instead.
        val programId = (category as? BuyCategory.ProgramCategoryItem)?.programId
        return service.getCatalog(category.siteId, programId, autoPay = programId == null).map { entry ->
            if (entry.isAutoPay) {
                // Auto-pay entries become contract packages, which PosServicesFragment checks out
                // with the contract item type.
                CatalogItemOrPackageContainer(null, CatalogPackage(entry.id, entry.name, entry.price, isContract = true))
            } else {
                CatalogItemOrPackageContainer(CatalogItem(entry.id, entry.name, entry.price), null)
            }
        }
    }
}
