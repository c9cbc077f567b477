/*
 * Bundles one user's owner id, enabled flag, version state and settings.
 */
package com.weldaza.fma.core.domain

data class CheckUserEntity(
    val ownerId: Int,
    val enabled: Boolean,
    val versionState: WapVersionStateEntity,
    val settings: UserSettings,
)
