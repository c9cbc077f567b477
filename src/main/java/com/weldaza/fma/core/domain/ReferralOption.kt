package com.weldaza.fma.core.domain

/** One answer a site offers to "how did you hear about us". */
data class ReferralOption(val id: String, val name: String)
