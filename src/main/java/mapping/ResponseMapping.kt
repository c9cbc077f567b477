package mapping

import retrofit2.Response

/** The body of a successful response; null when the call failed or carried no body. */
fun <T> Response<T>.extract(): T? = if (isSuccessful) body() else null
