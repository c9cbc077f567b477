package com.weldaza.fma.core.domain.interactor

import com.lorrenor.consplat.data.StandardIdSourceKeys

/** One of a site's own ids, of the given kind, to be looked up as a standard id. */
data class StandardIdRequest(val siteId: String, val sourceId: String, val sourceKey: StandardIdSourceKeys)
