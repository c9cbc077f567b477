package com.weldaza.fma.core.data.remote

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import org.koin.dsl.module
import unnamed.createRetrofit

/** The HTTP client and the Retrofit instance that the services are made from, aimed at [BackendSettings]. */
val networkModule = module {
    single { OkHttpClient.Builder().build() }
    single { createRetrofit(get(), BackendSettings.baseUrl.toHttpUrl()) }
}
