package com.weldaza.fma.core.data.remote.exception

/** The backend refused a call with an error status. */
class ServiceException(val status: Int, message: String?, cause: Throwable? = null) : Exception(message, cause)
