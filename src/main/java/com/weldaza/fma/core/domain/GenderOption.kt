package com.weldaza.fma.core.domain

/** One gender answer a site offers on the client profile. */
data class GenderOption(val id: Int, val siteId: Int, val name: String, val code: String, val description: String)
