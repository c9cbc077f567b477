package user

/** The account service's id of a user. */
data class UserId(val value: String)
