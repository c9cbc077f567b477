package pricing

/** One pass or pricing option the client can pay for a class with. */
data class PricingOptionItem(
    val id: String,
    val name: String,
    val rate: String? = null,
    val total: Double? = null,
    val entitlement: String? = null,
    val totalClassesLeft: Int = 0,
    val cartItemMetadataId: String? = null,
    val isSelected: Boolean = false,
)

/** The price shown for a class before booking. */
data class ClassPricing(val name: String, val rate: String?)
