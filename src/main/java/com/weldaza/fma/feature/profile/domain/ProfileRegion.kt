/*
 * Profile-form value types for the region and for yes/no answers.
 */
package com.weldaza.fma.feature.profile.domain

import com.weldaza.fma.core.domain.Country2
import com.weldaza.fma.core.domain.Province

/** A profile's country and state as known entries of the country and province lists (null when unmatched). */
data class ProfileRegion(val country: Country2?, val state: Province?)

/** A yes/no answer on the profile form. */
enum class BooleanOption { YES, NO }

/**
 * Maps true to YES and false to NO.
 */
fun Boolean.toBooleanOption(): BooleanOption = if (this) BooleanOption.YES else BooleanOption.NO
