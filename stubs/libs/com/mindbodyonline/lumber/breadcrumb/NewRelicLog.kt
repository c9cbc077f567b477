// Stand-in for an outside logging library not served here: only the breadcrumb types the app names.
package com.mindbodyonline.lumber.breadcrumb

object NewRelicLog {
    enum class BreadcrumbType { FEATURE, INTERACTION, SCREEN_VIEW }
}
