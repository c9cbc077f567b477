package app.data

import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.ClassPaymentStatusType
import com.weldaza.fma.core.domain.UserCalendarEntity
import kotlinx.coroutines.flow.Flow

/**
 * Exposes method to observe classes
 */
interface ClassRepository {

    /**
     * Returns the list of UserCalendarEntity which are classes already booked by user.
     */
    suspend fun getBookings(): List<UserCalendarEntity>

    /**
     * Removes one or more classes from calendar and returns the number of events removed
     */
    suspend fun removeClassesFromCalendar(classes: List<ClassEntity>, userFirstName: String? = null): Int

    /**
     * Observes the payment status for a given class by id.
     */
    fun fetchClassPaymentStatus(classId: Long, subscriberId: Long, source: DataSource? = null): Flow<ClassPaymentStatusType>

    /**
     * Observes the details for a given class by id.
     */
    fun fetchClassDetails(classId: Long, subscriberId: Long, source: DataSource? = null): Flow<ClassEntity>

    /**
     * Fetches the details for a given class by id in a suspend function.
     *
     * @param classId the id of the class.
     * @param subscriberId the id of the subscriber.
     * @param source the data source.
     * @return the class entity.
     */
    suspend fun fetchClassDetailsSuspend(classId: Long, subscriberId: Long, source: DataSource? = null): ClassEntity

    /**
     * Saves the classes to calendar and returns the event Ids.
     */
    suspend fun addClassesToCalendar(
        calendarId: Long,
        classes: List<ClassEntity>,
        userFirstName: String
    ): List<Long>

    /**
     * Schedules reminder for the list of classes and returns the reminder ids.
     */
    suspend fun scheduleReminders(
        reminderTimeInMinutes: Int,
        calendarEventIds: List<Long>
    ): List<Long>
}
