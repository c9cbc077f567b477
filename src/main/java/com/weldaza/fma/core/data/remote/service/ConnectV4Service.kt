/*
 * Connect v4 appointment endpoints; ids go in the path as strings.
 */
package com.weldaza.fma.core.data.remote.service

import bookingmapper.AddOnServiceDto
import bookingmapper.AppointmentServiceDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/** The site's appointment services and their add-ons. */
interface ConnectV4Service {
    /**
     * Wrapped in Response, so an HTTP error returns normally. Callers must check isSuccessful and
     * handle a body that may be null.
     */
    @GET("connect/v4/sites/{siteId}/appointment-services")
    suspend fun getAppointmentServices(@Path("siteId") siteId: String): Response<List<AppointmentServiceDto>>

    /**
     * Add-ons depend on the site, the location and the appointment type together.
     */
    @GET("connect/v4/sites/{siteId}/locations/{locationId}/appointment-types/{typeId}/add-ons")
    suspend fun getAppointmentAddOnServices(
        @Path("siteId") siteId: String,
        @Path("locationId") locationId: String,
        @Path("typeId") appointmentTypeId: String,
    ): Response<List<AddOnServiceDto>>
}
