/*
 * Exercises SubscriberProfileRepository, resolved from the running Koin container, against a
 * StubBackend started fresh for each test. The cache must hold no profile until a network read
 * fills it. A save is checked both in the backend's clientProfiles table and in later reads. A
 * refused save must leave the cached copy as it was. SubscriberInfoRepository is then read from
 * the same container.
 */
package com.weldaza.fma.feature.profile

import com.weldaza.fma.feature.navigation.signIn
import com.weldaza.fma.stopAppThenBackend
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.data.DataSource
import app.data.SubscriberInfoRepository
import app.data.SubscriberProfileRepository
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import stubs.backend.StubBackend
import java.time.LocalDate

/** The client profile chain through the app's Koin wiring: fetch, cache, save to the backend. */
@RunWith(AndroidJUnit4::class)
class ProfileDataTest {
    /**
     * Set in startBackend before every test and passed to stopAppThenBackend after it; JUnit
     * builds a new instance per test, so no backend carries over between tests.
     */
    private lateinit var backend: StubBackend
    private val ada = IdentityUserId("u-100")
    private val site = SiteId(1001)

    @Before
    fun startBackend() {
        backend = StubBackend.start()
        signIn()
    }

    @After
    fun tearDown() {
        stopAppThenBackend(backend)
    }

    @Test
    fun profileIsFetchedCachedAndSaved() = runBlocking {
        val repository = GlobalContext.get().get<SubscriberProfileRepository>()
        // The cache is read before any network read, and the test requires it to hold nothing yet
        // for this user and site.
        assertNull(repository.getSubscriberProfile(ada, site, DataSource.CacheSource))
        val profile = repository.getSubscriberProfile(ada, site, DataSource.NetworkSource)!!
        // Each value lands in its own field.
        assertEquals(listOf("Ada", "Byrne", "ada@example.com", "+353 85 555 0100", "4 Quay Street", "IE"),
            with(profile) { listOf(firstName, lastName, email, mobilePhone, addressLine, countryCode) })
        assertEquals(LocalDate.of(1990, 4, 12), profile.birthDate)
        // The network read must have filled the cache; equality here is field by field, since
        // profile is a data class (it has copy).
        assertEquals(profile, repository.getSubscriberProfile(ada, site, DataSource.CacheSource))

        repository.saveSubscriberProfile(profile.copy(mobilePhone = "+353 85 555 0199"))
        val stored = backend.table("clientProfiles").single { it.get("identityUserId").asString == "u-100" }
        assertEquals("+353 85 555 0199", stored.get("mobilePhone").asString)
        // A null source is passed here; the test only requires that the read gives the phone just
        // saved, whichever source that uses.
        assertEquals("+353 85 555 0199", repository.getSubscriberProfile(ada, site, null)!!.mobilePhone)

        // A refused save leaves the cache alone.
        val refused = runCatching { repository.saveSubscriberProfile(profile.copy(firstName = "")) }
        assertTrue(refused.isFailure)
        // Still "Ada": the failed save of an empty first name must not have reached the cache,
        // which keeps the profile saved earlier.
        assertEquals("Ada", repository.getSubscriberProfile(ada, site, DataSource.CacheSource)!!.firstName)

        val info = GlobalContext.get().get<SubscriberInfoRepository>()
        // The site goes in as the string "1001" here, not as the SiteId used for the profile
        // calls.
        assertEquals(true, info.getSubscriberInfo("1001")?.hasConsumerIdentity)
    }
}
