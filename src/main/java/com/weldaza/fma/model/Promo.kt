package com.weldaza.fma.model

/** A promotion shown for a gym. */
data class Promo(val id: String, val title: String?, val description: String?, val imageUrl: String?)
