/*
 * Declares the cart singletons in Koin, with every dependency resolved by type through get().
 */
package com.weldaza.fma.feature.checkout

import com.mindbodyonline.data.services.MbAuth
import com.weldaza.fma.feature.checkout.interfaces.CartCoroutineService
import com.weldaza.fma.feature.checkout.interfaces.CheckoutCartActions
import com.weldaza.fma.feature.checkout.interfaces.LastVisitState
import com.weldaza.fma.feature.checkout.interfaces.WalletRepository
import com.weldaza.fma.feature.checkout.interfaces.WalletRepositoryImpl
import events.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * The cart: both cart services (the cart service with the token holder and event bus it injects, and the
 * point-of-sale cart), the one cart repository the checkout and booking screens share, and the wallet.
 */
val cartServiceModule = module {
    single { MbAuth() }
    single { EventBus() }
    // Bound to CartCoroutineService, so a get() for that interface yields this service.
    // ConnectCartServiceImpl can be reached only by its own class.
    single { ConsPlatCartServiceImpl() } bind CartCoroutineService::class
    single { ConnectCartServiceImpl() }
    // The repository gets its own scope on the IO dispatcher with a SupervisorJob, so one failed
    // child job does not cancel the others. Because the binding is single, that scope lives as
    // long as the Koin container.
    single<CheckoutCartActions> { CartRepositoryImpl(get(), get(), CoroutineScope(SupervisorJob() + Dispatchers.IO), get()) }
    single { LastVisitState() }
    single<WalletRepository> { WalletRepositoryImpl(get()) }
}
