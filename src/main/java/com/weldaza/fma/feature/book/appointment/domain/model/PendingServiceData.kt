package com.weldaza.fma.feature.book.appointment.domain.model

import com.weldaza.fma.core.domain.common.StandardIdDataModel
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser
import java.io.Serializable

/** The appointment service picked on the Book tab, handed to the appointment screen. */
data class PendingServiceData(
    val serviceName: String?,
    val serviceId: Int,
    val serviceDescription: String?,
    val quantity: Int?,
    val standardId: StandardIdDataModel,
    val defaultTimeLength: Int? = null,
    @Transient val familyAccountUser: FamilyAccountUser? = null,
) : Serializable
