package analytics

/** The names the app's analytics breadcrumbs use. */
object AnalyticsEvents {
    /** Who or what a breadcrumb is about: a screen or an action. */
    open class AnalyticsUser(val name: String) {
        override fun toString() = name
    }

    class ActionNames(name: String) : AnalyticsUser(name) {
        companion object {
            val CHOOSE_LOCATION = ActionNames("Choose location")
            fun selectGym() = ActionNames("Select gym")
            fun selectAutocomplete() = ActionNames("Select autocomplete result")
            fun saveSelection() = ActionNames("Save selection")
            fun share() = "share"
            fun book() = "book"
            fun addToCalendar() = "add_to_calendar"
            fun inviteAFriend() = "invite_a_friend"
            fun dismiss() = "dismiss"
        }
    }

    object Actions {
        val CHANGE_LOCATION = ActionNames("Change location")
    }

    object ScreenNames {
        @JvmStatic
        fun schedule(): String = "schedule"

        @JvmStatic
        fun profile(): String = "profile"

        fun profileSchedule() = "profile_schedule"
        fun home() = "home"
        fun locationPicker() = "Location picker"
        fun multiLocationSelector() = "Multi-location selector"
        fun classDetail() = "class_detail"
    }

    object BreadcrumbRegion {
        fun appointmentCancel() = "appointment_cancel"
        fun classCancel() = "class_cancel"
        fun locationPicker() = "Location picker"
        fun locationAutocomplete() = "Location autocomplete"
        fun multiLocationSelector() = "Multi-location selector"
    }

    object ActionBy {
        fun currentUser() = "current_user"
    }

    object AnalyticsContext {
        fun waitlist() = "waitlist"
        fun standard() = "standard"
    }

    object Categories {
        fun viewCategory() = "View"
        fun interactionCategory() = "Interaction"
    }

    object Category {
        fun multiLocation() = "Multi-location"
    }
}
