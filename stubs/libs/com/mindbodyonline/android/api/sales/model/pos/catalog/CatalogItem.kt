// Stand-in for an outside library not served here: the point-of-sale SDK's catalog item.
package com.mindbodyonline.android.api.sales.model.pos.catalog

class CatalogItem(val id: Long, val name: String, val price: Double)
