/*
 * Builds a display name from a subscriber client profile.
 */
package com.weldaza.fma.core.domain

/**
 * The outer trim drops the joining space when either part is blank, e.g. "Ann" and "" give "Ann".
 */
fun SubscriberClientProfile.fullName(): String = "${firstName.trim()} ${lastName.trim()}".trim()
