package com.weldaza.fma.core.flags

/** Features still in development; each is off unless the system property fma.flag.NAME is true. */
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
    APPOINTMENT_TYPES_CONNECT_V4,
    APPOINTMENT_ADD_ONS_V2,
    USE_ALL_STAFF_CACHE;

    fun isEnabled(): Boolean = System.getProperty("fma.flag.$name").toBoolean()

    fun d(): Boolean = isEnabled()
}
