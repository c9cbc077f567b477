package com.weldaza.fma.model

import java.util.Locale

/** A location's settings as stored; its locale is a language tag (e.g. "en-IE"). */
object LocationMBOSettings {
    fun getLocale(tag: String?): Locale? = tag?.takeIf { it.isNotBlank() }?.let { Locale.forLanguageTag(it) }
}
