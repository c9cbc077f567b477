package com.weldaza.fma.feature.checkout

/** Which cart service a checkout runs on. */
enum class CartServiceType { CONNECT, CONS_PLAT }
