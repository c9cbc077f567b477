// Stand-in for an outside library not served here: the point-of-sale SDK's package (a contract when it auto-pays).
package com.mindbodyonline.android.api.sales.model.pos.packages

class CatalogPackage(val id: Long, val name: String, val price: Double, val isContract: Boolean)
