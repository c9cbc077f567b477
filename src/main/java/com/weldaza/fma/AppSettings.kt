package com.weldaza.fma

import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext

/** The selected location as the checkout reads it: its site, its id within the site and its name. */
data class SelectedLocationSettings(val siteId: Long?, val locationId: Int?, val name: String?)

/** The app's settings, read when asked. */
class AppSettings {
    val selectedLocation: SelectedLocationSettings
        get() = runCatching { runBlocking { GlobalContext.get().get<GetSelectedLocation>().asSuspending() } }
            .map { SelectedLocationSettings(it.siteId, it.locationId.toInt(), it.locationName) }
            .getOrDefault(SelectedLocationSettings(null, null, null))
}
