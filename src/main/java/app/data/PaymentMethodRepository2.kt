/*
 * Finds payment methods for the given parameters, either once with suspension or as a Flow, and
 * both require an explicit DataSource. It can also clear stored methods or check whether one
 * method, identified by unique id and site id, is valid.
 */
package app.data

import app.params.FindPaymentMethodsParams
import com.weldaza.fma.core.domain.PaymentMethod2
import kotlinx.coroutines.flow.Flow

interface PaymentMethodRepository2 {
    suspend fun findPaymentMethods(
        findPaymentMethodsParam: FindPaymentMethodsParams,
        source: DataSource,
    ): List<PaymentMethod2>

    fun observePaymentMethods(
        findPaymentMethodsParam: FindPaymentMethodsParams,
        source: DataSource,
    ): Flow<List<PaymentMethod2>>

    suspend fun clearPaymentMethods()
    suspend fun isPaymentMethodValid(uniqueId: String, siteId: Int): Boolean
}
