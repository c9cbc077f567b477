package com.weldaza.fma.feature.profile.domain

/** Whether a visit lies ahead of the client or behind. */
enum class VisitEntityDirection { UPCOMING, PREVIOUS }
