/*
 * Names analytics screens: each has a name and a slash-separated path, which logScreenView writes
 * as "path".
 */
package analytics.screens

/** A screen as analytics names it. */
class Screen(val name: String, val path: String)

object Screens {
    val classDetails = Screen("class_details", "book/class_details")
}

object ScreenCategories {
    const val book = "book"
}
