/*
 * Turns comma-joined text back into a list of Int ids.
 */
package com.weldaza.fma.core.data.cache.mapper.converters

/** Reads comma-joined ids, such as "3,7"; blanks and non-numbers are skipped. */
class StringListTypeConverter {
    /**
     * For example, " 3, x,,7" gives [3, 7].
     */
    fun parseIds(text: String): List<Int> = text.split(',').mapNotNull { it.trim().toIntOrNull() }
}
