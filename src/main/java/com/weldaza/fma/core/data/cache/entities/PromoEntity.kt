package com.weldaza.fma.core.data.cache.entities

/** A kept promotion of a gym's promo group. */
data class PromoEntity(val id: String, val title: String?, val description: String?, val imageUrl: String?)
