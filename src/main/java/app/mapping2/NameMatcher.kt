package app.mapping2

import com.weldaza.fma.core.domain.GenderOption

/**
 * Return the first item whose name matches the given string, case-insensitive.
 */
fun List<GenderOption>.findByName(name: String?): GenderOption? {
    // Null name returns null; on duplicate names the earliest entry in list order wins.
    return if (name != null) this.find { it.name.equals(name, ignoreCase = true) } else null
}
