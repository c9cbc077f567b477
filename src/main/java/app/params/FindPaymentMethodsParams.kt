package app.params

/** Looks up the stored payment methods of the subscriber client [id]. */
data class FindPaymentMethodsParams(val id: String)
