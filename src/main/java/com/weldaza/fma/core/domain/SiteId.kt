/*
 * Wraps a site id as text. A numeric id converts through toString, so 123 becomes "123", which
 * toString returns unchanged.
 */
package com.weldaza.fma.core.domain

/** A business site's id, kept as the decimal text the cache and the APIs use. */
data class SiteId(val value: String) {
    constructor(value: Number) : this(value.toString())

    override fun toString(): String = value

    companion object {
        fun of(value: Number): SiteId = SiteId(value)

        fun from(value: Number): SiteId = SiteId(value)
    }
}
