package com.weldaza.fma.core.flags

/** Features still in development; each is off unless the system property fma.flag.NAME is true. */
enum class DevelopmentFlags {
    LOCATION_GATED_CONSUMER_CHECK_IN,
    LINK_SHORTENING;

    fun isEnabled(): Boolean = System.getProperty("fma.flag.$name").toBoolean()
}
