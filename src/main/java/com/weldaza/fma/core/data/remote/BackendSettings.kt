/*
 * Supplies the base URL that every HTTP service uses.
 */
package com.weldaza.fma.core.data.remote

/**
 * The one setting for where the app's services send their requests: the system property fma.backend.url,
 * else the backend stand-in (stubs/backend) on this machine.
 */
object BackendSettings {
    /**
     * The getter reads the property on every access, but the Retrofit instance reads it only once.
     */
    val baseUrl: String
        get() = System.getProperty("fma.backend.url") ?: "http://localhost:8089/"
}
