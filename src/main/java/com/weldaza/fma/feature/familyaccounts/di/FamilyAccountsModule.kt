/*
 * Koin bindings for the family feature.
 */
package com.weldaza.fma.feature.familyaccounts.di

import app.data.FamilyAccountRepository
import com.weldaza.fma.feature.familyaccounts.data.FamilyAccountRepositoryImpl
import com.weldaza.fma.feature.familyaccounts.data.FamilyAccountService
import com.weldaza.fma.feature.familyaccounts.domain.FamilyUsersStore
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit

/** The family, the member the app acts for, and their client records per site. */
val familyAccountsModule = module {
    single { get<Retrofit>().create(FamilyAccountService::class.java) }
    // A single FamilyUsersStore lets every screen and interactor see the same family and the same
    // selection.
    single { FamilyUsersStore(get()) }
    single<FamilyAccountRepository> { FamilyAccountRepositoryImpl(get(), get()) }
    // Each view-model owner gets its own UserViewModel, but all of them share that one store.
    viewModel { UserViewModel(get(), get()) }
}
