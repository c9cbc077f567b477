package com.weldaza.fma.core.data.remote.exception


/** A call that reached the backend and was refused with [httpCode]. */
class HttpException(val httpCode: Int, val errorBody: String, val contentType: String) :
    Exception("HTTP $httpCode: $errorBody")
