/*
 * Maps the backend's label text to the what's-hot title by matching enum names in any case.
 */
package com.weldaza.fma.core.data.remote.model

/**
 * The title shown over the "what's hot" home module.
 */
enum class WhatsHotLabel {
    /**
     * The only label; "UPDATES" and "updates" both map here.
     */
    Updates,
}

/** The label named by the backend's text, or null when the text names none. */
fun String.toWhatsHotLabel(): WhatsHotLabel? = WhatsHotLabel.values().firstOrNull { it.name.equals(this, ignoreCase = true) }
