/*
 * Maps gym live edit data to and from the LiveEdit domain value.
 */
package app.mapping2

import com.weldaza.fma.core.data.remote.model.GymLiveEdit
import com.weldaza.fma.core.domain.LiveEdit

/**
 * When the flag is off, the result is NoLiveEdit even if data is present.
 */
fun GymLiveEdit?.toDomain(enableFitmetrixConfig: Boolean): LiveEdit = when {
    !enableFitmetrixConfig || this == null -> LiveEdit.NoLiveEdit
    else -> LiveEdit.FitmetrixLiveEdit(buttonName.orEmpty(), fitmetrixUrl.orEmpty())
}

/**
 * NoLiveEdit maps to null.
 */
fun LiveEdit.toData(): GymLiveEdit? = when (this) {
    is LiveEdit.NoLiveEdit -> null
    is LiveEdit.FitmetrixLiveEdit -> GymLiveEdit(buttonName = siteId, fitmetrixUrl = locationId)
}
