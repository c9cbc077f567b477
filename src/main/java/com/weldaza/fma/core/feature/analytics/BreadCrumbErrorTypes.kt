package com.weldaza.fma.core.feature.analytics

/** Unexpected states worth a breadcrumb. */
enum class BreadCrumbErrorTypes { SERVICE_FEE_DISABLED, NEGATIVE_CART_TOTAL }
