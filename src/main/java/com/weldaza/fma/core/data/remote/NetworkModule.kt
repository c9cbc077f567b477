/*
 * Koin module that builds one shared OkHttpClient and one Retrofit instance for the services.
 */
package com.weldaza.fma.core.data.remote

import com.mindbodyonline.data.services.MbAuth
import com.weldaza.fma.feature.authentication.domain.bearer
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import org.koin.dsl.module
import unnamed.createRetrofit

/**
 * The HTTP client and the Retrofit instance that the services are made from, aimed at [BackendSettings]. While
 * someone is signed in, each call carries the session's bearer token unless it names its own.
 */
val networkModule = module {
    single {
        val mbAuth = get<MbAuth>()
        OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            // Asks MbAuth for the token on every request, so a new sign-in takes effect without
            // rebuilding the client.
            val bearer = mbAuth.bearer()
            chain.proceed(if (bearer == null || request.header("Authorization") != null) request else request.newBuilder().header("Authorization", bearer).build())
        }.build()
    }
    // The base URL is read once, when Koin first creates this single, so later changes to the
    // property are not picked up.
    single { createRetrofit(get(), BackendSettings.baseUrl.toHttpUrl()) }
}
