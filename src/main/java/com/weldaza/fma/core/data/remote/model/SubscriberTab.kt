package com.weldaza.fma.core.data.remote.model

import kotlinx.serialization.Serializable

/** A schedule tab of a site as the tab service returns it. */
@Serializable
data class SubscriberTab(
    val tabId: Int,
    val name: String?,
    val sortOrder: Int,
    val isReservation: Boolean,
    val isEnrollment: Boolean,
    val isAppointment: Boolean,
    val groupIds: List<Int>?,
    val tabData: String?,
)
