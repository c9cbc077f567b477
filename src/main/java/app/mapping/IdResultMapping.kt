/*
 * Wraps the id of a FindPaymentMethodsParams in an IdResult.
 */
package app.mapping

import app.params.FindPaymentMethodsParams
import shouldShowActions.IdResult

fun FindPaymentMethodsParams.toIdResult(): IdResult {
    return IdResult(
        id = this.id,
    )
}
