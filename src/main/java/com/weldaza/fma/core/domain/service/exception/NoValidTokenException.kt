package com.weldaza.fma.core.domain.service.exception

/** No token could be had (none stored, or the refresh was refused): the user must sign in again. */
class NoValidTokenException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
