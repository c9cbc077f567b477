package com.weldaza.fma.core.data

import com.weldaza.fma.stopAppThenBackend
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.data.ClassRepository2
import app.data.DataSource
import app.data.ItemRepository
import com.google.gson.JsonObject
import com.mindbodyonline.domain.ProgramType
import com.weldaza.fma.core.data.cache.AppDatabase
import com.weldaza.fma.core.data.cache.CacheServiceCategoryDao
import com.weldaza.fma.core.domain.BuyCategory
import com.weldaza.fma.core.domain.Tab
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import params.CategoryParams
import params.ItemsParam
import stubs.backend.StubBackend
import java.io.IOException

/** The Book tab's schedule tabs and the Buy store's categories, through the app's Koin wiring and the backend stand-in. */
@RunWith(AndroidJUnit4::class)
class StoreDataTest {
    private lateinit var backend: StubBackend
    /**
     * These are getters rather than fields: each access resolves from the current Koin context,
     * which is a new one in every test.
     */
    private val tabs: ItemRepository get() = GlobalContext.get().get()
    private val categories: ClassRepository2 get() = GlobalContext.get().get()

    companion object {
        @JvmStatic
        @BeforeClass
        fun stopLeftoverKoin() = stopKoin()
    }

    @Before
    fun startBackend() {
        backend = StubBackend.start()
    }

    @After
    fun tearDown() {
        // The database is resolved and closed before stopAppThenBackend stops Koin, because after
        // that GlobalContext can no longer hand it out.
        GlobalContext.get().get<AppDatabase>().close()
        stopAppThenBackend(backend)
    }

    /**
     * Blocks until the first emission that passes predicate, and fails with a timeout after 15
     * seconds instead of hanging. The default predicate takes the first emission, even an empty
     * one.
     */
    private fun <T> Flow<T>.awaitFirst(predicate: (T) -> Boolean = { true }): T =
        runBlocking { withTimeout(15_000) { first(predicate) } }

    private fun tab(id: Int) = backend.table("subscriberTabs").first { it.get("tabId").asInt == id }

    @Test
    fun tabsAreFetchedCachedAndReplacedOnRefresh() {
        val site = ItemsParam(1001)
        val expected = listOf<Tab>(
            Tab.TabClasses(11, "Classes", 1, listOf(301, 302)),
            Tab.TabAppointments(12, "Appointments", 2, listOf(401)),
            Tab.TabEnrollments(13, "Workshops", 3, listOf(501)),
        )
        // With a null source and an empty cache, the three active tabs of site 1001 come back in
        // sort order; the cache-only read after it, which waits past empty emissions, shows that
        // they were written.
        assertEquals(expected, tabs.observeItems(site, null).awaitFirst())
        assertEquals(expected, tabs.observeItems(site, DataSource.CacheSource).awaitFirst { it.isNotEmpty() })
        // includeInactive brings four tabs, the inactive one included, and skipCaching keeps them
        // out of the cache.
        assertEquals(4, tabs.observeItems(ItemsParam(1001, includeInactive = true), DataSource.CachingSource(skipCaching = true)).awaitFirst().size)

        tab(11).addProperty("name", "Group Classes")
        tab(13).addProperty("active", false)
        // A cache hit is served as it is; a network refresh replaces the site's cached tabs.
        assertEquals(expected, tabs.observeItems(site, null).awaitFirst())
        val refreshed = listOf(Tab.TabClasses(11, "Group Classes", 1, listOf(301, 302)), expected[1])
        // The network read picks up the rename and drops tab 13, now inactive. The cache-only read
        // that follows lacks tab 13 as well, so the site's cached rows were replaced, not merged.
        assertEquals(refreshed, tabs.observeItems(site, DataSource.NetworkSource).awaitFirst())
        assertEquals(refreshed, tabs.observeItems(site, DataSource.CacheSource).awaitFirst { it.isNotEmpty() })

        // Tab 12 moves to sort order 0 and is written through a caching read with skipCaching
        // false, so the cached order becomes 12 before 11.
        tab(12).addProperty("sortOrder", 0)
        tabs.observeItems(site, DataSource.CachingSource(skipCaching = false)).awaitFirst()
        assertEquals(listOf(12, 11), tabs.observeItems(site, DataSource.CacheSource).awaitFirst { it.isNotEmpty() }.map { it.id })
        assertEquals(emptyList<Tab>(), tabs.observeItems(ItemsParam(1002), null).awaitFirst())
    }

    @Test
    fun categoriesAreCachedPerSite() {
        val dao = GlobalContext.get().get<CacheServiceCategoryDao>()
        val expected = listOf(
            BuyCategory.ProgramCategoryItem(21, 1001, "Class Packs", ProgramType.CLASS),
            BuyCategory.ProgramCategoryItem(22, 1001, "Personal Training", ProgramType.APPOINTMENT),
            BuyCategory.ProgramCategoryItem(23, 1001, "Workshops", ProgramType.ENROLLMENT),
            BuyCategory.AutoPayItem(1001),
        )
        // The categories are the site's program categories followed by one AutoPay entry, which
        // the seeded auto-pay pricing options bring in; turning them off below removes it.
        assertEquals(expected, categories.observeClasses(CategoryParams(1001), null).awaitFirst())
        // Four rows in the DAO for site 1001 mean the AutoPay entry is cached alongside the three
        // program categories.
        assertEquals(4, dao.observeCategories(1001, null).awaitFirst().size)
        // A category id narrows the cached result to that one category, here id 22.
        assertEquals(listOf(expected[1]), categories.observeClasses(CategoryParams(1001, 22), DataSource.CacheSource).awaitFirst())
        // Site 1002 has no categories, and nothing is cached for it.
        assertEquals(emptyList<BuyCategory>(), categories.observeClasses(CategoryParams(1002), null).awaitFirst())
        assertEquals(emptyList<Any>(), dao.observeCategories(1002, null).awaitFirst())

        // Adds a fourth class category and turns off auto-pay on every pricing option, which
        // changes what the network returns without touching the cache.
        backend.data.getAsJsonArray("storeCategories").add(JsonObject().apply {
            addProperty("siteId", 1001); addProperty("id", 25); addProperty("name", "Yoga"); addProperty("type", "class")
        })
        backend.data.getAsJsonArray("storePricingOptions").forEach { it.asJsonObject.addProperty("isAutoPay", false) }
        assertEquals(expected, categories.observeClasses(CategoryParams(1001), null).awaitFirst())
        val fresh = expected.dropLast(1) + BuyCategory.ProgramCategoryItem(25, 1001, "Yoga", ProgramType.CLASS)
        // The network read drops AutoPay and appends Yoga (id 25) after the three programs. The
        // cache is overwritten to match, still with four rows but now 21, 22, 23 and 25.
        assertEquals(fresh, categories.observeClasses(CategoryParams(1001), DataSource.NetworkSource).awaitFirst())
        assertEquals(fresh, categories.observeClasses(CategoryParams(1001), DataSource.CacheSource).awaitFirst())
        assertEquals(4, dao.observeCategories(1001, null).awaitFirst().size)
    }

    @Test
    fun cacheSourceNeverCallsTheNetworkAndNetworkFailuresSurface() {
        tabs.observeItems(ItemsParam(1001), null).awaitFirst()
        categories.observeClasses(CategoryParams(1001), null).awaitFirst()
        backend.stop()

        assertEquals(3, tabs.observeItems(ItemsParam(1001), DataSource.CacheSource).awaitFirst { it.isNotEmpty() }.size)
        assertEquals(4, categories.observeClasses(CategoryParams(1001), DataSource.CacheSource).awaitFirst().size)
        // A null source is served from the warm cache: it succeeds with the backend down.
        assertEquals(3, tabs.observeItems(ItemsParam(1001), null).awaitFirst().size)
        // Caching and network sources both go to the network, and their IOException reaches the
        // caller through the flow instead of being replaced by cached rows.
        listOf(
            { tabs.observeItems(ItemsParam(1001), DataSource.CachingSource()).awaitFirst() },
            { categories.observeClasses(CategoryParams(1001), DataSource.NetworkSource).awaitFirst() },
        ).forEach { call -> assertTrue(runCatching(call).exceptionOrNull() is IOException) }
    }
}
