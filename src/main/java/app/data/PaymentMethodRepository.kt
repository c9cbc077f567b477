package app.data

import com.weldaza.fma.core.domain.GenderOption
import params.PaymentMethodsParam

/**
 * Exposes method to observe payments endpoint.
 */
interface PaymentMethodRepository {

    /**
     * Returns the payment methods.
     */
    suspend fun getPaymentMethods(param: PaymentMethodsParam, source: DataSource): List<GenderOption>?
}
