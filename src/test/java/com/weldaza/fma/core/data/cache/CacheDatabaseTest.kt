/*
 * Works on the Room database and its DAOs directly, without the network, to pin down the cache's
 * SQL rules: conflict handling, per-site replace and delete, owner and site filters, ordering, and
 * re-emission of observed queries. Every access takes the database from the Koin context that the
 * Application start created. Teardown closes it and then stops Koin. Flow checks wait with a
 * predicate because a Room flow emits the current rows first and again after each write to its
 * tables.
 */
package com.weldaza.fma.core.data.cache

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldaza.fma.core.data.cache.entities.StaffEntity
import com.weldaza.fma.core.data.cache.entities.SubscriberClientProfileEntity
import com.weldaza.fma.core.data.remote.model.SubscriberTab
import com.weldaza.fma.core.domain.Country2
import com.weldaza.fma.core.domain.Program
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientCheckInId
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.core.domain.WapGlobalSettingsEntity
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.familyaccounts.domain.BusinessLink
import com.weldaza.fma.model.ClientCreditCard
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import userprofile.UserProfileId
import java.time.LocalDate

/** The cache's SQL rules, through the database that the app's Koin start hands out. */
@RunWith(AndroidJUnit4::class)
class CacheDatabaseTest {
    /**
     * A getter, so each access resolves the database from the current test's Koin context.
     */
    private val db: AppDatabase get() = GlobalContext.get().get()

    companion object {
        /** Each test's Application starts Koin again, so Koin left running by an earlier test class is stopped. */
        @JvmStatic
        @BeforeClass
        fun stopLeftoverKoin() = stopKoin()
    }

    @After
    fun tearDown() {
        // Closed before stopKoin, while the getter can still resolve it.
        db.close()
        stopKoin()
    }

    /**
     * The predicate picks the emission that reflects the writes, skipping earlier ones; the
     * timeout makes a missing emission fail instead of hang.
     */
    private fun <T> Flow<T>.awaitFirst(predicate: (T) -> Boolean): T =
        runBlocking { withTimeout(15_000) { first(predicate) } }

    @Test
    fun upsertsKeepOneRowAndReplaceRewritesASite() = runBlocking {
        val ids = GlobalContext.get().get<ClientAssignableIdDao>()
        // Saving the same site and client twice keeps a single row, and the second check-in id
        // replaces the first.
        ids.saveAssignableId("5", "c1", SubscriberClientCheckInId("A"))
        ids.saveAssignableId("5", "c1", SubscriberClientCheckInId("B"))
        assertEquals("B", ids.getAssignableId("5", "c1")?.assignableId)
        // The lookup is also keyed by site, so the same client under site 6 has nothing.
        assertNull(ids.getAssignableId("6", "c1"))

        val settings = db.siteSettingsDao()
        // storeSettings replaces all of a site's settings: storing one boolean for site 5 drops
        // its earlier int and string settings and leaves site 6 untouched.
        settings.storeSettings("5", listOf(SiteSetting.createIntSetting("5", "max", 3), SiteSetting.createStringSetting("5", "x", "y")))
        settings.storeSettings("6", listOf(SiteSetting.createBooleanSetting("6", "on", true)))
        settings.storeSettings("5", listOf(SiteSetting.createBooleanSetting("5", "on", false)))
        assertEquals(listOf(SiteSetting.BooleanSiteSetting("5", "on", false)), settings.allSettings("5"))
        // upsert on the same site and key updates the value in place instead of adding a second
        // row.
        settings.upsert(SiteSetting.createBooleanSetting("5", "on", true))
        assertEquals(listOf(SiteSetting.BooleanSiteSetting("5", "on", true)), settings.allSettings("5"))
        assertEquals(1, settings.allSettings("6").size)

        val profiles = db.subscriberUserProfileDao()
        val profile = SubscriberClientProfileEntity("u1", "5", null, LocalDate.of(1990, 5, 17), null, null, null, true,
            null, null, null, null, "Ann", null, null, false, false, null, true, null, null, null, null, null, null)
        // The second upsert differs only in first name and leaves one row holding Bea, as the read
        // for u1 at site 5 shows.
        profiles.upsert(profile)
        profiles.upsert(profile.copy(firstName = "Bea"))
        assertEquals(profile.copy(firstName = "Bea"), profiles.getProfile("u1", "5"))
    }

    @Test
    fun queriesFilterByOwnerAndSiteAndDeletesClear() = runBlocking {
        val reviews = db.blockedReviewDao()
        reviews.blockReview(1, 42, "L1")
        // Blocking the same review twice adds no duplicate. Only review 1, blocked under 42 and
        // L1, is returned, and the ids come back as strings.
        reviews.blockReview(1, 42, "L1")
        reviews.blockReview(2, 42, "L2")
        reviews.blockReview(3, 7, "L1")
        assertEquals(listOf("1"), reviews.getBlockedReviewIds("42", "L1"))

        val staff = db.staffDao()
        staff.insertAll((1L..3L).map { StaffEntity(it, 9, null, "F$it", null, null, null, null, null, null, null, false) })
        // Inserting staff 1 for site 8 leaves site 9's staff 1 as it was, and the page query with
        // 2 returns two of site 9's three rows.
        staff.insert(StaffEntity(1, 8, null, "Other", null, null, null, null, null, null, null, true))
        assertEquals("F1", staff.getStaff(1, "9")?.firstName)
        assertEquals(2, staff.getStaffPage("9", 2).size)

        val links = db.userBusinessLinkDao()
        links.saveBusinessLink(BusinessLink(IdentityUserId("u1"), SubscriberClientId(100), SiteId(9)))
        // The numeric client id comes back as the string 100, and a link is found only under the
        // site it was saved for.
        assertEquals("100", links.getBusinessLink("u1", 9)?.clientId)
        assertNull(links.getBusinessLink("u1", 8))

        val cards = db.clientCreditCardDao()
        cards.saveCreditCard("9", "100", ClientCreditCard("4242", "Ann", "01", "30"))
        assertEquals("4242", cards.getCreditCard("9", "100")?.lastFour)
        // The delete takes no site or client, and afterwards the saved card is gone.
        cards.deleteAllCreditCards()
        assertNull(cards.getCreditCard("9", "100"))
    }

    @Test
    fun flowsEmitOrderedRowsAgainOnChange() {
        val countries = db.countryDao()
        // Order clauses are pairs of column name and ascending flag. Here name ascending gives
        // Chile then Spain, while id with false below gives Spain (2) then Chile (1).
        val byName = listOf("name" to true)
        val flow = countries.getCountriesFlow(byName)
        // The first emission is the empty table, before any insert.
        assertEquals(emptyList<Any>(), flow.awaitFirst { true })
        runBlocking { countries.insertCountries(listOf(Country2(2, "Spain", "ES", "34"), Country2(1, "Chile", "CL", null))) }
        assertEquals(listOf("Chile", "Spain"), flow.awaitFirst { it?.size == 2 }!!.map { it.name })
        assertEquals(listOf("Spain", "Chile"), runBlocking { countries.getCountries(listOf("id" to false)) }!!.map { it.name })
        // The delete returns the number of rows removed, two here.
        assertEquals(2, runBlocking { countries.deleteAllCountries() })

        val tabs = db.subscriberTabDao()
        val tabFlow = tabs.getTabs(9, listOf("sort_order" to true))
        runBlocking {
            // Sites 9 and 8 both use tab id 1 without clashing, and the list of type group ids is
            // stored and read back whole.
            tabs.replaceTabs(9, listOf(SubscriberTab(1, "B", 2, true, false, false, listOf(4, 5), null), SubscriberTab(2, "A", 1, false, false, true, null, "x")))
            tabs.replaceTabs(8, listOf(SubscriberTab(1, "C", 0, false, true, false, null, null)))
        }
        val read = tabFlow.awaitFirst { it.size == 2 }
        // Ascending sort_order puts tab 2 (order 1) before tab 1 (order 2).
        assertEquals(listOf(2, 1), read.map { it.tabId })
        assertEquals(listOf(4, 5), read[1].typeGroupIds)
        // Deleting site 9's tabs makes its flow emit an empty list; site 8's row is outside this
        // flow.
        runBlocking { tabs.deleteTabsForSite(9) }
        tabFlow.awaitFirst { it.isEmpty() }

        val global = db.wapGlobalSettingsDao()
        val globalFlow = global.getGlobalSettingsFlow(3)!!
        // The owner-3 flow starts with null and emits the saved row once written; owner 4 was
        // never saved, so a plain read gives null.
        runBlocking { global.saveGlobalSettings(WapGlobalSettingsEntity(ownerId = 3, enableMetrics = true)) }
        assertEquals(true, globalFlow.awaitFirst { it != null }!!.enableMetrics)
        assertNull(runBlocking { global.getGlobalSettings(4) })

        val sites = db.userSiteDao()
        val siteFlow = sites.getAllUserSites()!!
        // The user-site flow re-emits after the insert and after deleteAllUserSites, ending with
        // an empty list.
        runBlocking { sites.insertUserSites(listOf(Program(SiteId(9), "Gym", UserProfileId("p1"), SubscriberClientId(100), null))) }
        assertEquals(9, siteFlow.awaitFirst { it?.size == 1 }!![0]!!.siteId)
        runBlocking { sites.deleteAllUserSites() }
        siteFlow.awaitFirst { it?.isEmpty() == true }
    }
}
