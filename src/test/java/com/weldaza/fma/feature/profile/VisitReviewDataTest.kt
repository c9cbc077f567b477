/*
 * Calls VisitRepository and ReviewRepository from the Koin container against a StubBackend
 * restarted for every test. It checks paging and per-user filtering of visits, the two ways a
 * cancel can end, and review paging and deletion against the seeded data.
 */
package com.weldaza.fma.feature.profile

import com.weldaza.fma.feature.navigation.signIn
import com.weldaza.fma.stopAppThenBackend
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.data.ReviewRepository
import app.data.VisitRepository
import com.weldaza.fma.core.data.remote.exception.ServiceException
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import requests.UserVisitsRequest
import stubs.backend.StubBackend

/** The visits and reviews repositories through the app's Koin wiring. */
@RunWith(AndroidJUnit4::class)
class VisitReviewDataTest {
    private lateinit var backend: StubBackend
    /**
     * Getters, so each access resolves from the container current after signIn, not at
     * construction.
     */
    private val visits: VisitRepository get() = GlobalContext.get().get()
    private val reviews: ReviewRepository get() = GlobalContext.get().get()
    private val ada = IdentityUserId("u-100")

    @Before
    fun start() {
        backend = StubBackend.start()
        signIn()
    }

    @After
    fun tearDown() {
        stopAppThenBackend(backend)
    }

    @Test
    fun visitsArePagedPerUserAndALockedVisitIsRefused() = runBlocking {
        // Today's booked Sunrise Yoga is upcoming or past by the time of day, and the waitlisted Harbour HIIT upcoming
        // until it ends; Live Stretch, in four days, is upcoming.
        backend.data.getAsJsonArray("visits").removeAll { it.asJsonObject.get("siteVisitId").asLong in listOf(70001L, 71001L) }
        val page = visits.getUserVisits(UserVisitsRequest(ada, SiteId(1001), true, false, 2, 2)).first()
        // totalCount counts every matching visit, while items hold only this page: 6 in all here,
        // 2 on the page.
        assertEquals(6, page.totalCount)
        assertEquals(listOf("Morning Yoga", "Sports Massage"), page.items.map { it.name })
        // A user with no visits at the site gives an empty result with totalCount 0, not an error.
        assertEquals(0, visits.getUserVisits(UserVisitsRequest(IdentityUserId("u-101"), SiteId(1001), true, false, 1, 7)).first().totalCount)
        // Visit 9005 cannot be cancelled, so the call throws ServiceException. runBlocking is
        // nested because assertThrows takes a plain, non-suspending block.
        assertThrows(ServiceException::class.java) { runBlocking { visits.cancelVisit(ada, SiteId(1001), 9005) } }
        // Visit 9002 can still be cancelled, but only late; the result reports this through
        // isLateCancel rather than failing.
        assertEquals(true, visits.cancelVisit(ada, SiteId(1001), 9002).isLateCancel)
    }

    @Test
    fun reviewsArePagedByFifteenAndDeleted() = runBlocking {
        // u-100 has 18 reviews at site 1001. Page 0 of size 15 is full and page 1 holds the other
        // 3, so page numbers start at 0.
        assertEquals(15, reviews.getReviews("u-100", 1001, 0, 15).size)
        assertEquals(3, reviews.getReviews("u-100", 1001, 1, 15).size)
        assertEquals(listOf(6100L), reviews.getReviewIds(1001, 1))
        // This removes the review of visit 9101; a single page of 50 then returns all 17 that
        // remain.
        reviews.deleteReview("u-100", 9101)
        assertEquals(17, reviews.getReviews("u-100", 1001, 0, 50).size)
    }
}
