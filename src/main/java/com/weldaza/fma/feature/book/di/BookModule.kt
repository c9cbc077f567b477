/*
 * Registers the Book feature's objects with Koin, and Koin resolves each get() by type when the
 * object is first requested. Retrofit is not defined here, so it must come from another loaded
 * module; it builds the two service interfaces, which the repositories wrap. Repositories and a
 * few holders are singles, kept for the app's life. Interactors are factories, built fresh on each
 * injection. The view models take both. Any type that is not defined here resolves only if another
 * loaded module provides it; otherwise Koin fails at the moment of injection.
 */
package com.weldaza.fma.feature.book.di

import app.data.EnrollmentRepository
import app.data.LocationCache
import cart.CartRepository
import classdetails.ClassDetailRequest
import com.google.gson.Gson
import com.mindbodyonline.pickaspot.domain.usecase.ConfirmReservation
import com.mindbodyonline.pickaspot.domain.usecase.IsPickASpotClass
import com.mindbodyonline.pickaspot.domain.usecase.ReserveSpotInteractor
import com.mindbodyonline.pickaspot.domain.usecase.SpotReservationUseCase
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.feature.book.BookViewModel
import com.weldaza.fma.feature.book.classes.BookFilterViewModel
import com.weldaza.fma.feature.book.classes.domain.interactor.GetClasses
import com.weldaza.fma.feature.book.classes.domain.interactor.param.MultiLocationCache
import com.weldaza.fma.feature.book.data.ClassCartRepository
import com.weldaza.fma.feature.book.data.ClassRepositoryImpl
import com.weldaza.fma.feature.book.data.ClassRepositoryLegacyImpl
import com.weldaza.fma.feature.book.data.EnrollmentRepositoryImpl
import com.weldaza.fma.feature.book.data.remote.EnrollmentService
import com.weldaza.fma.feature.book.data.remote.ClassService
import com.weldaza.fma.feature.book.domain.ClassRepository
import com.weldaza.fma.feature.book.domain.interactor.AddClassesToCalendar
import com.weldaza.fma.feature.book.domain.interactor.AddClientToClass
import com.weldaza.fma.feature.book.domain.interactor.CheckInClass
import com.weldaza.fma.feature.book.domain.interactor.ClassUrlInteractor
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetailsState2
import com.weldaza.fma.feature.book.domain.interactor.GetGuestBookingCoreSetting
import com.weldaza.fma.feature.navigation.domain.interactor.SelectClass
import com.weldaza.fma.feature.book.domain.interactor.GetClassSettings
import com.weldaza.fma.feature.book.domain.interactor.GetSubscriberTabs
import com.weldaza.fma.feature.book.domain.interactor.GetUserCalendars
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.book.presentation.ClassDetailsState
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassDetailViewModel
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountSelector
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsRepository
import com.weldaza.fma.feature.familyaccounts.domain.interactor.HasRelatedUsers
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocationSubscriberId
import com.weldaza.fma.feature.location.domain.interactor.GetSiteSettings
import com.weldaza.fma.feature.navigation.domain.interactor.GetLocationMode
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetIdentityUserFirstName
import com.weldaza.fma.feature.profile.domain.interactor.GetSubscriberClientCheckInId
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.feature.video.domain.interactor.BuildUriWithNonce
import com.weldaza.fma.util.ClassPreferences
import com.weldaza.fma.views.viewmodels.EnrollmentViewModel
import deeplink.DeepLinkRepository
import kotlinx.coroutines.Dispatchers
import legacy.ClassRepositoryLegacy
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.bind
import org.koin.dsl.module
import retrofit2.Retrofit

/** The Book tab and the class screen: class data, booking interactors and their view models. */
val bookModule = module {
    // Retrofit builds the implementation from the interface's annotations. A single keeps one
    // instance, so every consumer shares the same service object.
    single { get<Retrofit>().create(ClassService::class.java) }
    // The three get() calls resolve by the constructor's parameter types. Gson is built here
    // rather than injected, so this repository always gets its own default-configured instance.
    single<ClassRepository> { ClassRepositoryImpl(get(), get(), Gson(), get()) }
    single { get<Retrofit>().create(EnrollmentService::class.java) }
    // Registered only under the EnrollmentRepository interface, so a request for the concrete
    // EnrollmentRepositoryImpl type would find nothing.
    single<EnrollmentRepository> { EnrollmentRepositoryImpl(get(), get()) }
    single<ClassRepositoryLegacy> { ClassRepositoryLegacyImpl(get(), get()) }
    single<CartRepository> { ClassCartRepository(get()) }
    // bind also registers this same single under FamilyAccountsRepository, so both types resolve
    // to one shared object.
    single { FamilyAccountSelector(get()) } bind FamilyAccountsRepository::class
    // androidContext() works only if Koin was started with a Context; otherwise it throws.
    single { ClassPreferences(androidContext()) }
    // A factory gives a new instance on every injection, so nothing held in it outlives the object
    // that received it.
    factory { DeepLinkRepository() }
    factory { GetClasses(get(), get(), get()) }
    factory { GetSubscriberTabs(get(), get(), get()) }
    factory { GetSiteSettings(get(), get()) }
    factory { GetClassSettings(get(), get()) }
    factory { GetClassDetails(get()) }
    // A single, unlike the factories around it, so whatever SelectClass holds is shared app-wide.
    single { SelectClass() }
    // Registered under the generic FlowUseCase type, so the view model's getClassDetailsState
    // parameter resolves here. Koin keys definitions by the raw class, so a second FlowUseCase
    // definition would clash with this one.
    factory<FlowUseCase<ClassDetailRequest, ClassDetailsState>> { GetClassDetailsState2(get(), get()) }
    factory { GetGuestBookingCoreSetting(get(), get(), get()) }
    factory { GetSubscriberClientCheckInId(get()) }
    factory { GetLocationMode(get()) }
    // The ContentResolver is read from the context each time a factory instance is built. The
    // calendar queries themselves also need the calendar permissions granted at run time.
    factory { GetUserCalendars(androidContext().contentResolver) }
    factory { AddClassesToCalendar(androidContext().contentResolver) }
    factory { HasRelatedUsers(get()) }
    factory { GetIdentityUserFirstName(get(), get()) }
    factory { AddClientToClass(get(), get(), get()) }
    factory { CheckInClass(get(), get()) }
    factory { GetVisitCancellationState(get(), get(), get()) }
    factory { CancelClass(get(), get()) }
    factory { BuildUriWithNonce() }
    factory { ClassUrlInteractor() }
    factory { IsPickASpotClass() }
    factory { ReserveSpotInteractor() }
    factory { SpotReservationUseCase() }
    factory { ConfirmReservation() }
    // Koin's viewModel definitions tie each instance to its owner's ViewModelStore, so it survives
    // configuration changes.
    viewModel { BookViewModel(get(), get()) }
    viewModel { BookFilterViewModel(get(), get()) }
    viewModel { EnrollmentViewModel(get(), get(), get()) }
    // Named arguments map each dependency to its constructor parameter. The explicit type
    // arguments on visitCancellationState and guestBookingCoreSetting make Koin look up those
    // concrete interactors registered above. Dispatchers.IO is passed in directly rather than
    // resolved.
    viewModel {
        ClassDetailViewModel(
            getClassDetails = get(), getClassDetailsState = get(), userLoginStatus = get(), checkInIdUseCase = get(),
            getSelectedSubscriberClientId = get(), subscriberClientHasRequiredInfo = get(), isPickASpotClass = get(),
            getReservation = get(), classLocationUseCase = get(), spotReservationUseCase = get(), confirmReservation = get(),
            getLocationMode = get(), getClassSettings = get(), getGymSettings = get(), getWapGlobalSettings = get(),
            getUserCalendars = get(), addClassesToCalendar = get(), hasRelatedUsers = get(), getIdentityUserFirstName = get(),
            addClientToClass = get(), checkInClass = get(), visitCancellationState = get<GetVisitCancellationState>(), cancelClass = get(),
            buildUriWithNonce = get(), familyAccountsRepository = get(), familyAccountSelector = get(),
            deepLinkRepository = get(), cartRepository = get(), selectedIdentityUserId = get(),
            addClassesToCalendarUseCase = get(), getSelectedLocation = get(), locationCache = get(),
            analyticsTracker = get(), guestBookingCoreSetting = get<GetGuestBookingCoreSetting>(), ioDispatcher = Dispatchers.IO,
            setSelectedGymId = get(), homeModules = get(),
        )
    }
}
