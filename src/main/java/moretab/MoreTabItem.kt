/*
 * Models the More tab's rows as a closed set, so a when over MoreTabItem must handle every row.
 * Only Profile carries data; every other row is a single shared object with no state.
 */
package moretab

/** A row of the More tab, in the order GetMoreTabItems emits them. */
sealed class MoreTabItem {
    /** The member's own row: name, check-in id for the member card, photo and the site's name. */
    data class Profile(
        val name: String,
        val checkInId: String?,
        val photoUrl: String?,
        val siteName: String,
    ) : MoreTabItem()

    object Waitlist : MoreTabItem()
    object Home : MoreTabItem()
    object Feature : MoreTabItem()
    object Store : MoreTabItem()
    object Help : MoreTabItem()
    object Messages : MoreTabItem()
    object Divider : MoreTabItem()
    object Support : MoreTabItem()
    object Logout : MoreTabItem()
    object Login : MoreTabItem()
    object Register : MoreTabItem()
}
