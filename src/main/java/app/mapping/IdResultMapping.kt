package app.mapping

import isFitmetrixLoading.FindPaymentMethodsParams
import shouldShowActions.IdResult

/**
 * Only the id is carried over.
 */
fun FindPaymentMethodsParams.toIdResult(): IdResult {
    return IdResult(
        id = this.id,
    )
}
