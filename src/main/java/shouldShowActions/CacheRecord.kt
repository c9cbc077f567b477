package shouldShowActions

/** A payment method's stored record: its id, name and whether it is the default. */
data class CacheRecord(val id: String, val name: String, val isDefault: Boolean)
