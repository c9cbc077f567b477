/*
 * Each constant looks up the system property named after itself. The property is read again on
 * every call, so a change shows at the next check.
 */
package com.weldaza.fma.core.flags

/**
 * Features still in development; the system property fma.flag.NAME (true or false) sets each. Unset, a flag
 * is off.
 */
enum class DevelopmentFlags {
    LOCATION_GATED_CONSUMER_CHECK_IN,
    CONSPLAT_CARTING_CLASSES,
    CLASS_QUICK_BOOK_FROM_CART_REPOSITORY,
    BRANDED_WEB_DEEP_LINK_PARAMETERS,
    CLASS_DETAIL_HEADER_UPDATE,
    BOBOAG_MAKE_BOOKINGS_V1,
    LINK_SHORTENING,
    PERFORMANCE_METRICS_INTRODUCTION,
    ENABLE_SERVICE_FEE_LOGIC,
    CONSPLAT_CART_P0,
    MULTI_PAYMENTS,
    CART_REPOSITORY,
    APPOINTMENT_TYPES_CONNECT_V4,
    APPOINTMENT_ADD_ONS_V1,
    APPOINTMENT_ADD_ONS_V2,
    USE_ALL_STAFF_CACHE,
    NOTIFICATION_PREFERENCES;

    /**
     * Only "true", in any letter case, enables a flag; any other text gives false.
     */
    fun isEnabled(): Boolean = System.getProperty("fma.flag.$name")?.toBoolean() ?: false

    /**
     * d gives the same answer as isEnabled.
     */
    fun d(): Boolean = isEnabled()
}
