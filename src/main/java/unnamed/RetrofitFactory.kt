/*
 * Builds a Retrofit instance on the given OkHttp client and base URL. It registers the JSON
 * converter factory and the call adapter factory before building.
 */
package unnamed

import adapter.CallAdapterFactory
import converter.JsonConverterFactory
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit

fun createRetrofit(okHttpClient: OkHttpClient, baseUrl: HttpUrl): Retrofit {
    return Retrofit.Builder()
        .addConverterFactory(JsonConverterFactory.create())
        .addCallAdapterFactory(CallAdapterFactory.create())
        .client(okHttpClient)
        .baseUrl(baseUrl)
        .build()
}
