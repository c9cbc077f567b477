/*
 * Drives LocationRepository2 and the location interactors against the stub backend, then stops the
 * backend so that every later read must come from stored data. Each test follows the same order:
 * fetch over the network, stop the backend, repeat the read with DataSource.CacheSource (or
 * through an interactor) and compare the results. The repository is looked up in Koin on each use.
 * The last test checks that a 404 reaches the caller as an HttpException and leaves nothing behind
 * for a cache-only read.
 */
package com.weldaza.fma.feature.location

import com.weldaza.fma.stopAppThenBackend
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.data.DataSource
import app.data.LocationRepository2
import app.params.GymQuery
import com.weldaza.fma.core.domain.LiveEdit
import com.weldaza.fma.core.domain.SiteSelection
import com.weldaza.fma.core.domain.WapVersionStateEntity
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymInfo
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.domain.interactor.GetWapGlobalSettings
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import retrofit2.HttpException
import stubs.backend.StubBackend

/** The owner's locations, the selected gym's info and the global settings, through the app's Koin wiring. */
@RunWith(AndroidJUnit4::class)
class LocationDataTest {
    private lateinit var backend: StubBackend
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get()
    /**
     * A getter rather than a stored value, so each use resolves from the Koin context that is
     * current for the running test.
     */
    private val repository: LocationRepository2 get() = koin()

    @Before
    fun startBackend() {
        backend = StubBackend.start()
    }

    @After
    fun tearDown() {
        stopAppThenBackend(backend)
    }

    @Test
    fun locationListIsFetchedThenReadFromTheCache() = runBlocking {
        val names = listOf("Harbour Fitness Bayview", "Harbour Fitness Docklands", "Harbour Fitness Quayside")
        // The network answer keeps the backend's order; cached reads are sorted by name.
        val fetched = repository.getLocationListSuspend(GymQuery(ownerId = 5001))
        // The network result keeps the backend's id order.
        assertEquals(listOf(7001L, 7002L, 7003L), fetched.map { it.id })
        // Index 1 is 7002, Docklands; the 1e-9 delta is the tolerance for comparing doubles.
        assertEquals(-6.2397, fetched[1].longitude, 1e-9)

        backend.stop()
        val cached = repository.getLocationListSuspend(GymQuery(ownerId = 5001), DataSource.CacheSource)
        assertEquals(names, cached.map { it.locationName })
        // Same items, only reordered: by name, Bayview (7003), Docklands (7002), Quayside (7001).
        assertEquals(fetched.sortedBy { it.locationName }, cached)
        // With the backend stopped, the call with the default source still returns the cached,
        // name-sorted list.
        assertEquals(cached, repository.getLocationListSuspend(GymQuery(ownerId = 5001)))
        // The limit is applied to the name-sorted list, so 2 keeps Bayview and Docklands.
        assertEquals(names.take(2), repository.getLocationListSuspend(GymQuery(5001, limit = 2)).map { it.locationName })

        // Choosing a location stores its gym id; the selected location then comes from the cached list.
        koin<SetSelectedGymId>()(7002L)
        // The selected location is resolved from the cached list, because the backend is already
        // stopped.
        assertEquals("Harbour Fitness Docklands", koin<GetSelectedLocation>().asSuspending().locationName)
    }

    @Test
    fun selectedGymInfoAndGlobalSettingsAreFetchedAndStored() = runBlocking {
        koin<SetSelectedGymId>()(7001L)
        // Uses the gym selected just above; the result is nullable, hence the !!.
        val info = koin<GetSelectedGymInfo>().fetchSelectedGymInfo()!!
        assertEquals(7001, info.id)
        assertEquals(1001L, info.siteId)
        assertEquals(1, info.locationId)
        assertEquals("Harbour Fitness Quayside", info.contactInfo.title)
        assertEquals("+353 91 555 0101", info.contactInfo.phone)
        assertEquals("06:00-21:00", info.contactInfo.friday)
        assertEquals(listOf("Instagram", "Facebook"), info.contactInfo.extraLinks.map { it.label })
        assertEquals(listOf("New members", "Students"), info.promos.map { it.name })
        assertTrue(info.settings.isWaitlistSettingEnabled && !info.settings.isGuestBookingEnabled)
        // Fitmetrix ids that pair the site (1001) with location 1.
        assertEquals(LiveEdit.FitmetrixLiveEdit("fm-site-1001", "fm-loc-1"), info.fitmetrixInfo)

        val settings = koin<GetWapGlobalSettings>().fetchWapLocation()
        assertTrue(settings.showSignedInVisitsOnly && !settings.hideHomeScreen)
        assertEquals(SiteSelection.SingleSite(1001), settings.videoTab)
        val defaults = repository.getOwnerDefaults(5001)!!
        // The owner 5001 defaults read here are asserted after the settings fetch.
        assertEquals(WapVersionStateEntity.VERSION_ACTIVE, defaults.versionState)

        backend.stop()
        // After the stop, the cached gym info equals the fetched one, and so does the interactor's
        // answer on the next line.
        assertEquals(info, repository.getLocationSuspend(7001, DataSource.CacheSource))
        assertEquals(info, koin<GetSelectedGymInfo>().fetchSelectedGymInfo())
        assertEquals(settings, repository.getGlobalSettingsSuspend(5001, DataSource.CacheSource))
    }

    @Test
    fun httpErrorsReachTheCallerAndNothingIsCached() = runBlocking {
        // 9999 is a gym id the backend does not know; runCatching captures the failure so its HTTP
        // code can be read.
        val error = runCatching { repository.getLocationSuspend(9999) }.exceptionOrNull()
        assertEquals(404, (error as HttpException).code())
        // The failed fetch stored nothing, so a cache-only read of 9999 throws
        // IllegalStateException instead of returning a value.
        assertThrows(IllegalStateException::class.java) {
            runBlocking { repository.getLocationSuspend(9999, DataSource.CacheSource) }
        }
        // 4242 is an unknown owner, so the global settings call fails in the same way.
        val ownerError = runCatching { repository.getGlobalSettingsSuspend(4242) }.exceptionOrNull()
        assertEquals(404, (ownerError as HttpException).code())
    }
}
