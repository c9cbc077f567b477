package navrequest

import app.data.DataSource

/** Asks for the owner's locations; a null source lets the repository choose. */
data class NavigationRequest(val source: DataSource? = null)
