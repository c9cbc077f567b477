/*
 * Copies the id, name and default flag of a PaymentMethodsParam into a CacheRecord.
 */
package app.mapping

import isFitmetrixLoading.PaymentMethodsParam
import shouldShowActions.CacheRecord

fun PaymentMethodsParam.toCacheRecord(): CacheRecord {
    return CacheRecord(
        id = this.id,
        name = this.name,
        isDefault = this.isDefault,
    )
}
