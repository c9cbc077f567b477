/*
 * Names the screens, actions, regions and categories that analytics breadcrumbs carry. Most are
 * plain strings, given by functions or constants. Actions that the logger takes as AnalyticsUser
 * are ActionNames, whose toString gives the name, so string templates print it as is. Several
 * entries hold the same text under different objects, such as "bookable_times" and "Location
 * picker", so they log alike.
 */
package analytics

/** The names the app's analytics breadcrumbs use. */
object AnalyticsEvents {
    /** Who or what a breadcrumb is about: a screen or an action. */
    open class AnalyticsUser(val name: String) {
        /**
         * AnalyticsLogger puts the action into its log lines through string templates, which call
         * this.
         */
        override fun toString() = name
    }

    /**
     * A plain class, not a data class, so two ActionNames with the same text are not equal;
     * compare their names instead.
     */
    class ActionNames(name: String) : AnalyticsUser(name) {
        companion object {
            /**
             * One shared instance, while the functions below build a new one on each call.
             */
            val CHOOSE_LOCATION = ActionNames("Choose location")
            fun selectGym() = ActionNames("Select gym")
            fun selectAutocomplete() = ActionNames("Select autocomplete result")
            fun saveSelection() = ActionNames("Save selection")
            fun viewLocationQuickPicker() = ActionNames("View location quick picker")
            fun viewMultiLocationSelector() = ActionNames("View multi-location selector")
            fun viewServiceSelection() = ActionNames("View service selection")
            /**
             * These return plain Strings, not ActionNames, so they cannot be passed where an
             * AnalyticsUser is needed.
             */
            fun share() = "share"
            fun book() = "book"
            fun addToCalendar() = "add_to_calendar"
            fun inviteAFriend() = "invite_a_friend"
            fun dismiss() = "dismiss"
            val ADD_TO_CALENDAR = ActionNames("Add to calendar")
            val CART_RESPONSE = ActionNames("Cart response")
            /** The appointment summary's actions: the screen shown, its button. */
            val Default = ActionNames("Appointment summary")
            val Cta = ActionNames("Book")
        }

        /** Picking a date on the bookable-times screen. */
        object dateSelected {
            fun action() = ActionNames("Date selected")
        }

        /**
         * name(), text() and value all give the same text, and current() gives the instance
         * itself.
         */
        fun name() = name

        fun current() = this
        fun text() = name
        val value get() = name
    }

    object Actions {
        val CHANGE_LOCATION = ActionNames("Change location")
    }

    object ScreenNames {
        /**
         * JvmStatic lets Java call these two without going through INSTANCE.
         */
        @JvmStatic
        fun schedule(): String = "schedule"

        @JvmStatic
        fun profile(): String = "profile"

        fun profileSchedule() = "profile_schedule"
        fun home() = "home"
        fun locationPicker() = "Location picker"
        fun multiLocationSelector() = "Multi-location selector"
        fun book() = "book"
        fun more() = "more"
        fun categories() = "categories"
        fun videoCategories() = "video_categories"
        fun classDetail() = "class_detail"
        /**
         * Being const, these can be used in when branches and annotations.
         */
        const val APPOINTMENTS = "appointments"
        const val APPOINTMENT_CONFIRMATION = "appointment_confirmation"

        object bookableTimes {
            fun screenName() = "bookable_times"
        }
        const val Appointment = "appointment"

        object Default {
            fun screen() = "appointment_summary"
            fun checkout() = "checkout"
        }
    }

    /** Where the appointment flow's events come from. */
    object Section {
        fun bookAppointment() = "book_appointment"
    }

    object ContextName {
        fun appointment() = "appointment"
    }

    object ScreenName {
        fun bookableTimes() = "bookable_times"
        fun appointmentSchedule() = "appointment_schedule"
    }

    object Booking {
        const val SINGLE = "single"
    }

    object BreadcrumbRegion {
        fun appointmentCancel() = "appointment_cancel"
        const val APPOINTMENTS = "appointments"
        fun classCancel() = "class_cancel"
        fun locationPicker() = "Location picker"
        fun locationAutocomplete() = "Location autocomplete"
        fun locationQuickPicker() = "Location quick picker"
        fun multiLocationSelector() = "Multi-location selector"
    }

    object Screens {
        /**
         * A data class, so screens with the same name are equal.
         */
        data class Screen(val name: String) {
            fun screenName() = name
        }
    }

    /** The appointment summary's breadcrumbs and what the book button does. */
    object Breadcrumbs {
        /**
         * This Default is separate from ScreenNames.Default and AnalyticsContext.Default; each is
         * reached through its parent.
         */
        object Default {
            fun label() = "appointment_checkout"
        }
    }

    object EventNames {
        const val PayLater = "pay_later"
        const val Book = "book"
    }

    object ActionBy {
        fun currentUser() = "current_user"
    }

    object AnalyticsContext {
        object Default {
            fun context() = "appointment"
        }
        fun waitlist() = "waitlist"
        fun standard() = "standard"
        fun serviceSelection() = "service_selection"
    }

    object Categories {
        /**
         * These category texts are capitalized, unlike most of the snake_case names here.
         */
        fun viewCategory() = "View"
        fun interactionCategory() = "Interaction"
    }

    object Category {
        fun multiLocation() = "Multi-location"
    }
}
