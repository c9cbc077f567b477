package messages

/** A message in the list: the visit it is about and its title. */
data class MessageSummary(val siteVisitId: Long, val title: String)

/** A message opened: when the visit is, its id (the waitlist entry's when waitlisted) and whether it is a waitlist place. */
data class MessageDetail(val dateTime: String, val siteVisitId: Long, val wasLocationWaitlisted: Boolean = false)
