package navigation

/** Why the sign-in screen was opened. */
enum class NavigationTypes { LOGIN, LOGIN_FOR_ACTION }
