/*
 * Supplies implementers a koin property, read from Koin's default context on each access.
 */
package app.di.koin

import org.koin.core.Koin
import org.koin.mp.KoinPlatformTools

/**
 * Koin owner interface.
 */
interface KoinOwner {

    val koin: Koin get() = KoinPlatformTools.defaultContext().get()
}
