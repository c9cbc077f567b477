// Stand-in for an outside library not served by any registry here; only the members the app calls.
package com.mindbodyonline.lumber.breadcrumb

object NewRelicLog {
    enum class BreadcrumbType { FEATURE, SCREEN_VIEW }
}
