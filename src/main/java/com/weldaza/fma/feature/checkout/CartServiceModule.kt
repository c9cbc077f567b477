package com.weldaza.fma.feature.checkout

import com.mindbodyonline.data.services.MbAuth
import com.weldaza.fma.feature.checkout.interfaces.CartCoroutineService
import events.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.dsl.bind
import org.koin.dsl.module

/** The cart service (ConsPlat client inside) and the token holder and event bus it injects. */
val cartServiceModule = module {
    single { MbAuth() }
    single { EventBus() }
    single { ConsPlatCartServiceImpl() } bind CartCoroutineService::class
    single { CheckoutCartHub(get(), CoroutineScope(SupervisorJob() + Dispatchers.IO)) }
}
