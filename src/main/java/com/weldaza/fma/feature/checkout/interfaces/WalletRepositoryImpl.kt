/*
 * Wraps a LastVisitState so that gift-card payment lookups run on the IO dispatcher behind a
 * suspend call.
 */
package com.weldaza.fma.feature.checkout.interfaces

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import checkoutmodel.ConfirmationResult
import checkoutmodel.PromoResult

class WalletRepositoryImpl(
    initialApiService: LastVisitState
) : WalletRepository {

    private var apiService = initialApiService
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Switches to the scope's IO context for the lookup and resumes the caller with its
     * PromoResult.
     */
    override suspend fun getGiftCardPaymentMethod(rawGCValues: ConfirmationResult): PromoResult =
        withContext(scope.coroutineContext) { apiService.getGiftCardPaymentMethod(rawGCValues) }
}
