package com.weldaza.fma.core.data

import com.weldaza.fma.stopAppThenBackend
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import com.lorrenor.consplat.data.StandardIdSourceKeys
import com.weldaza.fma.core.domain.LogoutEvent
import com.weldaza.fma.core.domain.interactor.GetBlockedReviewIds
import com.weldaza.fma.core.domain.interactor.GetStandardId
import com.weldaza.fma.feature.authentication.domain.interactor.SignIn
import com.weldaza.fma.feature.authentication.domain.interactor.SignOut
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.feature.profile.domain.param.LogoutReason
import events.EventSink
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import reporting.ReportableEvent
import stubs.backend.StubBackend
import java.util.concurrent.CopyOnWriteArrayList

/** Forced-logout reporting, blocked review ids and standard ids, as the app wires them. */
@RunWith(AndroidJUnit4::class)
class AppDataTest {
    private lateinit var backend: StubBackend
    /**
     * A copy-on-write list, because events may be added from other threads while the test thread
     * polls its size.
     */
    private val reported = CopyOnWriteArrayList<ReportableEvent>()
    private val listener: (ReportableEvent) -> Unit = { reported += it }

    /**
     * Resolves T from the Koin context that the Application start created, so it works only
     * between start and teardown.
     */
    private inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    @Before
    fun start() {
        backend = StubBackend.start()
        EventSink.addListener(listener)
        // Selects gym 7001 before each test, so reads start from that gym's site and location.
        runBlocking { get<SetSelectedGymId>()(7001L) }
    }

    @After
    fun tearDown() {
        EventSink.removeListener(listener)
        stopAppThenBackend(backend)
    }

    @Test
    fun eachForcedLogoutIsReportedOnceAndUserLogoutsAreNot() = runBlocking {
        val signIn = get<SignIn>()
        val signOut = get<SignOut>()
        signIn()
        // Three sign-ins and sign-outs follow: a forced logout with a token source, a plain user
        // sign-out, and a forced logout with no source. Only the two forced ones should be
        // reported.
        signOut(LogoutReason.TokenExpired, LogoutEvent.Source.Token("https://host/clients/me", "401", "expired"))
        signIn()
        signOut()
        signIn()
        signOut(LogoutReason.TokenExpired, LogoutEvent.Source.None)
        val deadline = System.currentTimeMillis() + 15_000
        // Polls until two reports arrive or 15 seconds pass, then waits 200 ms more, so that a
        // third, unwanted report would have time to arrive and fail the count.
        while (reported.size < 2 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        Thread.sleep(200)

        assertEquals(2, reported.size)
        assertEquals(listOf("Logout/ForcedLogout"), reported.map { "${it.category}/${it.name}" }.distinct())
        // The response code was given to the source as the string 401 and must arrive as the
        // number 401. The second report had no token source, so it carries no code.
        assertEquals(401, reported[0].properties["TokenResponseCode"])
        assertEquals("https://host/clients/me", reported[0].properties["TriggeringRequestUrl"])
        // The difference between expiry and issue time is compared, so the check does not depend
        // on the current clock.
        assertEquals(3600L, reported[0].properties["TokenExpiresAt"] as Long - reported[0].properties["TokenIssuedAt"] as Long)
        assertNull(reported[1].properties["TokenResponseCode"])
    }

    @Test
    fun blockedReviewIdsAreThoseOfTheSelectedLocation() = runBlocking {
        // Adds a block for location 2 of site 1001. The read at gym 7001 must leave it out, and
        // after gym 7002 is selected it is the only id returned.
        backend.data.getAsJsonArray("blockedReviews").add(
            JsonObject().apply { addProperty("siteId", 1001); addProperty("locationId", 2); addProperty("reviewId", 6200) },
        )
        assertEquals(listOf(6100L), get<GetBlockedReviewIds>()(Unit))
        get<SetSelectedGymId>()(7002L)
        assertEquals(listOf(6200L), get<GetBlockedReviewIds>()(Unit))
    }

    @Test
    fun standardIdIsLookedUpForTheSelectedSite() = runBlocking {
        val getStandardId = get<GetStandardId>()
        // Looks up an id and source key pair for the selected site: a known pricing-option id maps
        // to its standard id, while an unknown source key or an empty id both give null.
        assertEquals("po-501", getStandardId("501" to StandardIdSourceKeys.PRICING_OPTION)?.getStandardId())
        assertNull(getStandardId("501" to StandardIdSourceKeys.UNKNOWN))
        assertNull(getStandardId("" to StandardIdSourceKeys.LOCATION))
    }
}
