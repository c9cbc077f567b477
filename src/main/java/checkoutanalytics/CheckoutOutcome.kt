package checkoutanalytics

/** How a checkout step ended, as the analytics name it. */
@Suppress("EnumEntryName")
enum class CheckoutOutcome { started, success, failure, cancelled }
