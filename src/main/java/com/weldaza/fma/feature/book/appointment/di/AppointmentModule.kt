/*
 * Registers the appointment feature's dependencies with Koin. Retrofit service interfaces,
 * repositories and the appointment cart are singletons, use cases are factories, and the screens
 * get view model definitions. Each get() takes its type from the constructor parameter it fills.
 * Adding a parameter therefore needs another get() and a definition for that type in some loaded
 * module.
 */
package com.weldaza.fma.feature.book.appointment.di

import app.data.BookingRepository
import app.data.StandardIdRepository
import appointmentservice.AppointmentConnectService
import appointmentservice.AppointmentRestService
import com.google.gson.Gson
import com.weldaza.fma.core.data.remote.model.gsonadapter.JsonParser
import com.weldaza.fma.core.data.remote.service.ConnectV4Service
import com.weldaza.fma.core.domain.interactor.GetStandardId
import com.weldaza.fma.feature.book.appointment.data.repository.AppointmentCartRepository
import com.weldaza.fma.feature.book.appointment.data.repository.AppointmentRepository
import com.weldaza.fma.feature.book.appointment.data.repository.AppointmentRepositoryImpl
import com.weldaza.fma.feature.book.appointment.data.repository.StandardIdRepositoryImpl
import com.weldaza.fma.feature.book.appointment.domain.interactor.GetAppointmentAddOnServices
import com.weldaza.fma.feature.book.appointment.domain.interactor.GetAppointmentLocation
import com.weldaza.fma.feature.book.appointment.domain.interactor.GetAppointmentPricingOptions
import com.weldaza.fma.feature.book.appointment.domain.interactor.GetAppointmentServices
import com.weldaza.fma.feature.book.appointment.domain.interactor.GetBookableTimes
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.AppointmentBookableTimesViewModel
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.AppointmentFilterViewModel
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.AppointmentSummaryViewModel
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.BookAppointmentViewModel
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.PendingAppointmentViewModel
import com.weldaza.fma.feature.common.composables.HorizontalCalendarViewModel
import com.weldaza.fma.feature.staff.data.BookingRepositoryImpl
import com.weldaza.fma.feature.staff.data.StaffService
import com.weldaza.fma.feature.staff.domain.interactor.GetAllStaff
import com.weldaza.fma.feature.staff.domain.interactor.GetStaff
import com.weldaza.fma.feature.staff.domain.interactor.GetStaffForAppointmentType
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import com.weldaza.fma.feature.book.domain.interactor.CancelAppointment
import com.weldaza.fma.feature.book.domain.interactor.GetAppointment
import com.weldaza.fma.feature.book.presentation.viewmodel.AppointmentDetailViewModel
import com.weldaza.fma.feature.familyaccounts.domain.interactor.BookAppointment
import retrofit2.Retrofit

/** Appointment booking: services, pricing, staff, bookable times and the appointment cart. */
val appointmentModule = module {
    // All four services come from the one Retrofit instance resolved from the container, so they
    // share its base URL and HTTP client.
    single { get<Retrofit>().create(ConnectV4Service::class.java) }
    single { get<Retrofit>().create(AppointmentRestService::class.java) }
    single { get<Retrofit>().create(AppointmentConnectService::class.java) }
    single { get<Retrofit>().create(StaffService::class.java) }
    // The JSON parser is built here around a plain Gson instance, not one resolved from the
    // container.
    single<AppointmentRepository> { AppointmentRepositoryImpl(get(), get(), get(), get(), JsonParser(Gson()), get()) }
    single<StandardIdRepository> { StandardIdRepositoryImpl(get()) }
    single<BookingRepository> { BookingRepositoryImpl(get(), get()) }
    // This is a single instance, so every screen that gets the appointment cart repository
    // observes the same cartStatus and sees the same lastViewEvent.
    single { AppointmentCartRepository(get(), get()) }
    // Use cases are factories, so each get() builds a new one and nothing they keep is shared
    // between callers.
    factory { GetStandardId(get(), get()) }
    factory { GetAppointmentLocation(get(), get(), get()) }
    factory { GetAppointmentAddOnServices(get(), get()) }
    factory { GetAppointmentServices(get(), get()) }
    factory { GetAppointmentPricingOptions(get()) }
    factory { GetBookableTimes(get(), get()) }
    factory { GetStaffForAppointmentType(get(), get()) }
    factory { GetAllStaff(get(), get()) }
    factory { GetStaff(get()) }
    // viewModel definitions give each asking owner its own instance, kept in that owner's
    // ViewModel store across configuration changes.
    viewModel { BookAppointmentViewModel(get(), get(), get(), get(), get(), get()) }
    viewModel { AppointmentBookableTimesViewModel(get(), get(), get(), get(), get(), get(), get()) }
    // These three view models take no dependencies.
    viewModel { AppointmentFilterViewModel() }
    viewModel { HorizontalCalendarViewModel() }
    viewModel { PendingAppointmentViewModel() }
    factory { GetAppointment(get(), get()) }
    viewModel { AppointmentSummaryViewModel(get(), get(), get()) }
    factory { CancelAppointment(get(), get()) }
    factory { BookAppointment(get(), get(), get()) }
    // AppointmentDetailViewModel takes twelve dependencies, each resolved by type.
    // AppointmentDetailFragment requests it through stateViewModel with its own arguments bundle.
    viewModel { AppointmentDetailViewModel(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
}
