/*
 * A Retrofit call-adapter factory that declines every return type.
 */
package adapter

import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * The services' call adapters. Their methods are suspend functions and [retrofit2.Call]s, which Retrofit
 * adapts itself, so this adapts no other return type.
 */
class CallAdapterFactory private constructor() : CallAdapter.Factory() {
    /**
     * Returning null makes Retrofit try its next factory, and then its built-in adapters, for this
     * method.
     */
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? = null

    companion object {
        fun create(): CallAdapterFactory = CallAdapterFactory()
    }
}
