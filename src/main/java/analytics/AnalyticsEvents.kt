package analytics

/** Names of the screens and regions that analytics events and screen arguments carry. */
object AnalyticsEvents {
    object ScreenNames {
        @JvmStatic
        fun schedule(): String = "schedule"

        @JvmStatic
        fun profile(): String = "profile"

        fun profileSchedule() = "profile_schedule"

        fun classDetail() = "class_detail"
    }

    object ActionNames {
        fun share() = "share"
    }

    object ActionBy {
        fun currentUser() = "current_user"
    }

    object AnalyticsContext {
        fun waitlist() = "waitlist"
        fun standard() = "standard"
    }

    object BreadcrumbRegion {
        fun appointmentCancel() = "appointment_cancel"
        fun classCancel() = "class_cancel"
    }
}
