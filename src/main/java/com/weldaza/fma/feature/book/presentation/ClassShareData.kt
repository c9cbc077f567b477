/*
 * Holds the parts of a shared class. text joins them one per line and leaves out the link when it
 * is null.
 */
package com.weldaza.fma.feature.book.presentation

/** What sharing a class sends. */
data class ClassShareData(val title: String, val locationName: String, val start: String, val link: String?) {
    val text: String get() = listOfNotNull(title, locationName, start, link).joinToString("\n")
}
