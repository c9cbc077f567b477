/*
 * Either live editing is off, or it is on with the ids it needs.
 */
package com.weldaza.fma.core.domain

/**
 * Live class editing through the partner metrics service, with its site and location ids.
 */
sealed class LiveEdit {
    object NoLiveEdit : LiveEdit()

    data class FitmetrixLiveEdit(val siteId: String, val locationId: String) : LiveEdit()
}
