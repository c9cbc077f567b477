/*
 * Runs the client required-info check in viewModelScope each time an item is selected, then posts
 * one PosServiceState to selectedItem. The response is checked for success, then error, then
 * missing info, in that order. Only when none of these holds does the state depend on the
 * container's contents: its catalog item, else its package split by the contract flag, else an
 * empty state. reselectCurrentItem repeats the whole check for the container of the last posted
 * state.
 */
package com.weldaza.fma.feature.buy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import clientinfo.ClientInfoRequest
import com.weldaza.fma.core.functional.NavigationEventLiveData
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.mindbodyonline.android.api.sales.model.pos.catalog.CatalogItemOrPackageContainer
import kotlinx.coroutines.launch
import state.PosServiceState

/**
 * View model that resolves a selected catalog item or package into a [PosServiceState]
 * after checking the client's required info.
 */
internal class PosServicesViewModel(
    private val hasRequiredInfoUseCase: GetSubscriberClientHasRequiredInfo
) : ViewModel() {

    val selectedItem: NavigationEventLiveData<PosServiceState> = NavigationEventLiveData()

    fun selectItem(item: CatalogItemOrPackageContainer) {
        viewModelScope.launch {
            val requiredInfoResponse = hasRequiredInfoUseCase.invoke(ClientInfoRequest())
            val catalogItem = item.item
            val aPackage = item.`package`
            selectedItem.postValue(
                if (requiredInfoResponse.isSuccess) {
                    PosServiceState.SuccessState(item, requiredInfoResponse.data)
                } else if (requiredInfoResponse.isError) {
                    PosServiceState.ErrorState(item)
                } else if (requiredInfoResponse.isRequiredInfoMissing) {
                    PosServiceState.RequiredInfoState(item)
                } else {
                    // If a container has both an item and a package, the catalog item takes
                    // precedence and the package is ignored.
                    when {
                        catalogItem != null -> PosServiceState.ItemState(catalogItem)
                        aPackage != null -> {
                            if (aPackage.isContract) {
                                PosServiceState.ContractPackageState(aPackage)
                            } else {
                                PosServiceState.PackageState(aPackage)
                            }
                        }
                        else -> PosServiceState.EmptyState(item)
                    }
                }
            )
        }
    }

    fun reselectCurrentItem() {
        // This does nothing until a state has been posted, or when that state has no container;
        // otherwise it starts a fresh check and a new post.
        selectedItem.value?.container?.let { selectItem(it) }
    }

}
