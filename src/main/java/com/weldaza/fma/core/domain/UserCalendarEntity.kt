package com.weldaza.fma.core.domain

/**
 * A user calendar.
 *
 * @property id Given id
 * @property name Given name
 */
data class UserCalendarEntity(val id: Long, val name: String)
