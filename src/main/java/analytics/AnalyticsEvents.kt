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
        }
    }

    object Actions {
        val CHANGE_LOCATION = ActionNames("Change location")
    }

    object ScreenNames {
        fun locationPicker() = "Location picker"
        fun multiLocationSelector() = "Multi-location selector"
    }

    object BreadcrumbRegion {
        fun locationPicker() = "Location picker"
        fun locationAutocomplete() = "Location autocomplete"
        fun multiLocationSelector() = "Multi-location selector"
    }

    object Categories {
        fun viewCategory() = "View"
        fun interactionCategory() = "Interaction"
    }

    object Category {
        fun multiLocation() = "Multi-location"
    }
}
