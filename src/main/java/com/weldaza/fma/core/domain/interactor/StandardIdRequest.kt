package com.weldaza.fma.core.domain.interactor

import com.lorrenor.consplat.data.StandardIdSourceKeys

/** A site's own id of one kind, to be turned into a standard id. */
data class StandardIdRequest(val siteId: String, val sourceId: String, val sourceKey: StandardIdSourceKeys)
