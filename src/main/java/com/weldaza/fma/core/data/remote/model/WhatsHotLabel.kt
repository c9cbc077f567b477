package com.weldaza.fma.core.data.remote.model

/**
 * The title shown over the "what's hot" home module.
 */
enum class WhatsHotLabel {
    Updates,
}
