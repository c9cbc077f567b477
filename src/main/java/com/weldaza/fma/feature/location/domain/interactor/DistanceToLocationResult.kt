/*
 * Wraps a map from location to string in an inline value class that itself implements Map, so
 * callers read it like the map while the type stays distinct; every member delegates to the
 * wrapped map.
 */
package com.weldaza.fma.feature.location.domain.interactor

import com.weldaza.fma.core.domain.WapLocationEntity

@JvmInline
value class DistanceToLocationResult(val value: Map<WapLocationEntity, String>) : Map<WapLocationEntity, String> {

    override fun containsKey(key: WapLocationEntity): Boolean = value.containsKey(key)

    /**
     * The parameter shadows the property, so this.value is needed to reach the wrapped map.
     */
    override fun containsValue(value: String): Boolean = this.value.containsValue(value)

    override fun get(key: WapLocationEntity): String? = value[key]

    override val entries: Set<Map.Entry<WapLocationEntity, String>>
        get() = value.entries

    override val keys: Set<WapLocationEntity>
        get() = value.keys

    override val values: Collection<String>
        get() = value.values

    override val size: Int get() = value.size

    override fun isEmpty(): Boolean = value.isEmpty()
}
