package reporting

/** An analytics event ready to be sent, with its properties by key name. */
data class ReportableEvent(val category: String, val name: String, val properties: Map<String, Any>)
