/*
 * View models behind the store screens. The first streams the selected site's categories and
 * answers whether a cart is open; the second loads a category's catalog on request. Both hold
 * their lists in StateFlows that start empty, and failures leave them empty rather than raising.
 */
package com.weldaza.fma.feature.buy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.ClassRepository2
import com.mindbodyonline.android.api.sales.model.pos.catalog.CatalogItemOrPackageContainer
import com.weldaza.fma.core.domain.BuyCategory
import checkoutmodel.CartResponseExtractor
import com.lorrenor.consplat.data.enums.CartStatus
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.feature.checkout.interfaces.CheckoutCartActions
import com.weldaza.fma.feature.checkout.interfaces.ConnectCartDomainInteractor
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedConnectUserId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import params.CategoryParams

/** The selected gym's site's store categories (cached, else fetched). */
class CategoriesViewModel(
    private val repository: ClassRepository2,
    private val selectedGymInfo: GetSelectedGymInfo,
    private val selectedConnectUserId: GetSelectedConnectUserId,
) : ViewModel() {
    /**
     * Resolved lazily from Koin on first use. The cart module declares it single, so this is the
     * same cart repository that checkout uses.
     */
    private val cartActions: CheckoutCartActions by KoinJavaComponent.inject(CheckoutCartActions::class.java)
    private val mutableCategories = MutableStateFlow<List<BuyCategory>>(emptyList())
    val categories: StateFlow<List<BuyCategory>> = mutableCategories

    init {
        viewModelScope.launch {
            // No selected site, or a failed lookup, ends the coroutine and leaves the list empty.
            val siteId = runCatching { selectedGymInfo.fetchSelectedGymInfo()?.siteId }.getOrNull() ?: return@launch
            repository.observeClasses(CategoryParams(siteId), null)
                .catch { mutableCategories.value = emptyList() }
                .collect { mutableCategories.value = it }
        }
    }

    /** Whether the client has an open cart: the cart service's while checkout is on it, else the point-of-sale cart at the selected site. */
    suspend fun openCart(): Boolean {
        if (cartActions.cartServiceType() == CartServiceType.CONS_PLAT) {
            // Reads only the cached cart state and makes no request. The answer is true only when
            // that state holds an ACTIVE cart with at least one item.
            return CartResponseExtractor.consplatCart(cartActions.cartState.value?.first)?.takeIf { it.status == CartStatus.ACTIVE.key }?.items?.isNotEmpty() == true
        }
        val siteId = runCatching { selectedGymInfo.fetchSelectedGymInfo()?.siteId }.getOrNull() ?: return false
        val userId = selectedConnectUserId().first()?.id ?: return false
        // Needs both a site and a user; a null cart or null items count as no cart.
        return ConnectCartDomainInteractor().getConnectCart(siteId.toInt(), userId)?.items?.isNotEmpty() == true
    }
}

/** The entries of one store category. */
class CatalogViewModel(private val getStoreCatalog: GetStoreCatalog) : ViewModel() {
    private val mutableEntries = MutableStateFlow<List<CatalogItemOrPackageContainer>>(emptyList())
    val entries: StateFlow<List<CatalogItemOrPackageContainer>> = mutableEntries

    fun load(category: BuyCategory) {
        viewModelScope.launch {
            // Any failure becomes an empty list, and each call replaces what an earlier one set.
            mutableEntries.value = runCatching { getStoreCatalog(category) }.getOrDefault(emptyList())
        }
    }
}
