package isFitmetrixLoading

/** A payment method as chosen by the client: its id, name and whether it is the default. */
data class PaymentMethodsParam(val id: String, val name: String, val isDefault: Boolean)
