/*
 * Domain models for appointment booking: services, add-ons and pricing options. Also holds the
 * Success and Failed results given back for each lookup. Failed variants carry only a message,
 * which may be null, so callers get text to show rather than an exception to inspect.
 */
package booking

import com.weldaza.fma.feature.book.appointment.domain.model.AppointmentBookableTimesErrors
import com.weldaza.fma.model.ScheduleItem

/** An appointment service a client can book, as the services list shows it. */
data class AppointmentService(
    val id: Int,
    val name: String,
    val description: String?,
    val programId: Int?,
    val defaultTimeLength: Int?,
)

/** An add-on that can go with an appointment. */
data class AddOnService(val id: String, val name: String, val price: Double?, val isAvailable: Boolean)

/** A pricing option of an appointment service. */
data class PricingData(val id: String, val name: String?, val price: Double?, val isPass: Boolean = false)

sealed class ServicesResult {
    data class Success(val items: List<AppointmentService>) : ServicesResult()
    data class Failed(val message: String?) : ServicesResult()
}

sealed class PricingResult {
    data class Success(val pricingDetails: List<PricingData>) : PricingResult() {
        /**
         * items is another name for pricingDetails and returns the same list.
         */
        val items: List<PricingData> get() = pricingDetails
    }
    data class Failed(val message: String?) : PricingResult()
}

sealed class AvailabilityResult {
    data class Success(val items: List<AddOnService>) : AvailabilityResult()
    /**
     * Unlike its siblings this failure is named Failure, and its message defaults to null.
     */
    data class Failure(val message: String? = null) : AvailabilityResult()
}

/** The repository's answer for bookable times: free ranges as schedule items, a known error, or a failure. */
sealed class BookableTimesResult {
    data class Success(val times: List<ScheduleItem>) : BookableTimesResult()
    /**
     * Errors carries a known bookable-times error, kept apart from the free-text message of
     * Failed.
     */
    data class Errors(val error: AppointmentBookableTimesErrors) : BookableTimesResult()
    data class Failed(val message: String?) : BookableTimesResult()
}
