// Stand-in for an outside library not served here: the point-of-sale SDK's catalog entry, an item or a package.
package com.mindbodyonline.android.api.sales.model.pos.catalog

import com.mindbodyonline.android.api.sales.model.pos.packages.CatalogPackage

class CatalogItemOrPackageContainer(val item: CatalogItem?, val `package`: CatalogPackage?)
