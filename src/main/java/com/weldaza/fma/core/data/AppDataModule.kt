package com.weldaza.fma.core.data

import app.data.SessionRepository
import app.data.StandardIdRepository
import com.weldaza.fma.core.domain.interactor.GetBlockedReviewIds
import com.weldaza.fma.core.domain.interactor.GetStandardId
import com.weldaza.fma.core.domain.interactor.ReportForcedLogoutEvents
import com.weldaza.fma.core.functional.DispatcherProvider
import kotlinx.coroutines.Dispatchers
import org.koin.dsl.module

/** The session record and its logout reporting, the blocked review ids and the standard id lookup. */
val appDataModule = module {
    single<DispatcherProvider> { DispatcherProvider { Dispatchers.Default } }
    single<SessionRepository> { SessionRepositoryImpl() }
    single { ReportForcedLogoutEvents(get(), get()) }
    factory { GetBlockedReviewIds(get(), get()) }
    single<StandardIdRepository> { StandardIdRepositoryImpl(get()) }
    factory { GetStandardId(get(), get()) }
}
