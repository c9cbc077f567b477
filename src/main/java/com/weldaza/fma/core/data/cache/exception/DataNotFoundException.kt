package com.weldaza.fma.core.data.cache.exception

/** The data asked for is in neither the cache nor the answer. */
class DataNotFoundException(message: String) : Exception(message)
