/*
 * States reached by selecting a store entry, each able to give the entry back as a container. The
 * outcome states keep the container they were given. ItemState, PackageState and
 * ContractPackageState keep only the bare item or package and rebuild a container with the other
 * slot null.
 */
package state

import com.mindbodyonline.android.api.sales.model.pos.catalog.CatalogItem
import com.mindbodyonline.android.api.sales.model.pos.catalog.CatalogItemOrPackageContainer
import com.mindbodyonline.android.api.sales.model.pos.packages.CatalogPackage
import com.weldaza.fma.core.domain.SubscriberClientId

/** What selecting a store entry led to; [container] is the entry, kept for a later reselect. */
sealed class PosServiceState {
    /**
     * Declared nullable, though every subclass here returns a non-null container.
     */
    abstract val container: CatalogItemOrPackageContainer?

    /** Ready for checkout for the member [clientId]. */
    data class SuccessState(override val container: CatalogItemOrPackageContainer, val clientId: SubscriberClientId?) : PosServiceState()
    data class ErrorState(override val container: CatalogItemOrPackageContainer) : PosServiceState()
    data class RequiredInfoState(override val container: CatalogItemOrPackageContainer) : PosServiceState()
    data class EmptyState(override val container: CatalogItemOrPackageContainer) : PosServiceState()
    data class ItemState(val item: CatalogItem) : PosServiceState() {
        // A new container is built on every read, so two reads never return the same instance.
        override val container get() = CatalogItemOrPackageContainer(item, null)
    }
    data class PackageState(val aPackage: CatalogPackage) : PosServiceState() {
        override val container get() = CatalogItemOrPackageContainer(null, aPackage)
    }
    data class ContractPackageState(val aPackage: CatalogPackage) : PosServiceState() {
        override val container get() = CatalogItemOrPackageContainer(null, aPackage)
    }
}
