/*
 * Reports, as a synchronous Boolean check, whether a connection is currently available.
 */
package app.data

interface ConnectionMonitor {
    fun isConnected(): Boolean
}
