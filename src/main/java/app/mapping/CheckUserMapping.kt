/*
 * Converts the remote CheckUser response into a CheckUserEntity stamped with the given owner id,
 * turning the version string into an enum and the settings into their domain form.
 */
package app.mapping

import com.weldaza.fma.core.data.remote.model.CheckUser
import com.weldaza.fma.core.domain.CheckUserEntity
import com.weldaza.fma.core.domain.WapGlobalSettingsEntity
import com.weldaza.fma.core.domain.WapVersionStateEntity

internal fun CheckUser.toCheckUserDomain(ownerId: Int): CheckUserEntity {
    // Any version string other than "obsolete" or "deprecated", null included, counts as active,
    // and absent settings become a WapGlobalSettingsEntity built from the owner id alone.
    return CheckUserEntity(
        ownerId = ownerId,
        enabled = this.enabled,
        versionState = when (this.versionState) {
            "obsolete" -> WapVersionStateEntity.VERSION_OBSOLETE
            "deprecated" -> WapVersionStateEntity.VERSION_DEPRECATED
            else -> WapVersionStateEntity.VERSION_ACTIVE
        },
        settings = this.settings?.toGlobalSettingsDomain(ownerId) ?: WapGlobalSettingsEntity(
            ownerId = ownerId
        ),
    )
}
