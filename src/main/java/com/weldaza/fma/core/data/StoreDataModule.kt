package com.weldaza.fma.core.data

import app.data.ClassRepository2
import app.data.ItemRepository
import com.weldaza.fma.core.data.cache.AppDatabase
import com.weldaza.fma.core.data.remote.service.PosGatewayService
import com.weldaza.fma.core.data.remote.service.SubscriberTabRemoteService
import org.koin.dsl.module
import retrofit2.Retrofit

/** The Book tab's schedule tabs and the Buy store's categories: services, category cache, repositories. */
val storeDataModule = module {
    single { get<Retrofit>().create(SubscriberTabRemoteService::class.java) }
    single { get<Retrofit>().create(PosGatewayService::class.java) }
    single { get<AppDatabase>().cacheServiceCategoryDao() }
    single<ItemRepository> { SubscriberTabRepositoryImpl(get(), get()) }
    single<ClassRepository2> { PointOfSaleRepositoryImpl(get(), get()) }
}
