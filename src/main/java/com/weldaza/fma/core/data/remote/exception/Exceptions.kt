package com.weldaza.fma.core.data.remote.exception

import java.io.IOException

/** A call that reached the backend and was refused with [httpCode]. */
class HttpException(val httpCode: Int, val errorBody: String, val contentType: String) :
    Exception("HTTP $httpCode: $errorBody")

/** A call that could not reach the backend. */
class NoNetworkException : IOException("No network connection")
