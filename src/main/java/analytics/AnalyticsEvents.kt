package analytics

/** Names of the screens and regions that analytics events and screen arguments carry. */
object AnalyticsEvents {
    object ScreenNames {
        @JvmStatic
        fun schedule(): String = "schedule"

        @JvmStatic
        fun profile(): String = "profile"
    }
}
