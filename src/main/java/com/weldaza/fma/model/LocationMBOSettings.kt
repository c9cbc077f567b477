package com.weldaza.fma.model

/** Settings of the selected location that the older screens read: its country (ISO code), for phone numbers. */
data class LocationMBOSettings(val locationCountryCode: String)
