/*
 * Carries a standard ID with its source identifiers through Android parcels or Java serialization;
 * only the standard ID can be read back.
 */
package com.weldaza.fma.core.domain.common

import android.os.Parcelable
import java.io.Serializable
import kotlinx.parcelize.Parcelize

@Parcelize
data class StandardIdDataModel(
    private val standardId: String? = null,
    private val sourcePlatform: String? = null,
    private val businessId: String? = null,
    private val sourceModel: String? = null,
    private val sourceId: String? = null,
) : Parcelable, Serializable {

    fun getStandardId() = standardId
}
