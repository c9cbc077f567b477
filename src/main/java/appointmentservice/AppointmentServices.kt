/*
 * Retrofit declarations for appointment calls. The REST service finds bookable time ranges and
 * books appointments, and the connect service reads and cancels one booked visit. Path values fill
 * the braces in each URL and query values are appended. cancelAppointment returns the raw
 * Response, so the caller checks the status itself and an error status is not thrown.
 */
package appointmentservice

import bookingmapper.BookableTimesDto
import com.mindbodyonline.domain.apiModels.AppointmentBookedResponse
import com.mindbodyonline.domain.apiModels.BookAppointmentModel
import com.mindbodyonline.domain.apiModels.GetAppointmentResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Bookable time ranges and appointment booking. */
interface AppointmentRestService {
    /**
     * A null staffIds leaves the parameter out, and each array element becomes a repeated staffIds
     * query parameter.
     */
    @GET("rest/sites/{siteId}/locations/{locationId}/appointment-types/{typeId}/bookable-times")
    suspend fun getStaffBookableTimeRanges(
        @Path("siteId") siteId: String,
        @Path("locationId") locationId: Long,
        @Path("typeId") appointmentTypeId: Int,
        @Query("startDateTime") startDateTime: String,
        @Query("endDateTime") endDateTime: String,
        @Query("staffIds") staffIds: Array<Long>?,
    ): BookableTimesDto

    /**
     * The body is an array, so several appointments go in one request; a null bookingSource is
     * left out of the URL.
     */
    @POST("rest/sites/{siteId}/locations/{locationId}/clients/{userId}/appointments")
    suspend fun bookAppointment(
        @Path("siteId") siteId: String,
        @Path("locationId") locationId: String,
        @Path("userId") userId: String,
        @Query("bookingSource") bookingSource: String?,
        @Body appointments: Array<BookAppointmentModel>,
    ): AppointmentBookedResponse
}

/** One booked appointment of a client, and its cancellation. */
interface AppointmentConnectService {
    @GET("connect/sites/{siteId}/visits/{visitId}")
    suspend fun getAppointment(
        @Path("siteId") siteId: String,
        @Path("visitId") visitId: String,
        @Query("userId") userId: String,
    ): GetAppointmentResponse

    @DELETE("connect/sites/{siteId}/visits/{visitId}")
    suspend fun cancelAppointment(
        @Path("siteId") siteId: String,
        @Path("visitId") visitId: String,
        @Query("userId") userId: String,
    ): Response<Unit>
}
