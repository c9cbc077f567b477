/*
 * Holds the item-type strings that analytics events give for what is being bought, such as "class"
 * for classType.
 */
package analytics

/** Values the analytics events carry. */
object AnalyticsValues {
    /** What kind of item is being bought. */
    object ItemTypes {
        const val service = "service"
        const val contract = "contract"
        const val giftCard = "giftCard"
        const val classType = "class"
        const val appointment = "appointment"
    }
}
