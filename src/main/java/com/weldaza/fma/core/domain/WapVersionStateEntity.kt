/*
 * Active, obsolete or deprecated: the outcomes a version check can give.
 */
package com.weldaza.fma.core.domain

/**
 * Whether the installed app version is still accepted.
 */
enum class WapVersionStateEntity {
    VERSION_ACTIVE,
    VERSION_OBSOLETE,
    VERSION_DEPRECATED,
}
