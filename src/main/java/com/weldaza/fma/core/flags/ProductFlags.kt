/*
 * Product switches read from system properties, plus a check that gates invite-a-friend on the
 * settings and the location.
 */
package com.weldaza.fma.core.flags

import com.weldaza.fma.core.domain.WapGlobalSettingsEntity
import com.weldaza.fma.core.domain.WapLocationEntity

/** Product switches; each is off unless the system property fma.product.NAME is true. */
enum class ProductFlags {
    INVITE_A_FRIEND_BW_WEB_LINK,
    CONSPLAT_CART_P0;

    /**
     * An unset property reads as null, and toBoolean turns that into false.
     */
    fun isEnabled(): Boolean = System.getProperty("fma.product.$name").toBoolean()
}

/** Invite-a-friend is on for a selected location when the owner's global settings enable it. */
fun isFlagEnabled(settings: WapGlobalSettingsEntity?, location: WapLocationEntity?): Boolean =
    settings != null && location != null && settings.enableInviteAFriend
