package com.weldaza.fma.core.data.remote.exception

import java.io.IOException

/** The backend could not be reached. */
class NoNetworkException(message: String? = null) : IOException(message)
