/*
 * Builds the list of booking tabs to show and rebuilds it whenever the gym settings flow emits.
 * When network tabs are on, tabs come from the item repository for the selected location and are
 * narrowed by grouping flags, hidden ids and per-type enable flags. Otherwise a fixed set of four
 * default tabs is filtered by the enable flags alone. Both paths use isTabEnabled and sort
 * ascending by each tab's order.
 */
package com.weldaza.fma.feature.book.domain.interactor

import com.weldaza.fma.core.domain.CartUpdate
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.Tab
import com.weldaza.fma.core.domain.Tab.TabAppointments
import com.weldaza.fma.core.domain.Tab.TabClasses
import com.weldaza.fma.core.domain.Tab.TabEnrollments
import com.weldaza.fma.core.domain.Tab.TabSingleDayEnrollments
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocationSubscriberId
import com.weldaza.fma.feature.profile.domain.interactor.GetGymSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import params.TabsParams
import app.data.DataSource
import app.data.ItemRepository
import params.ItemsParam
import app.mapping2.toNegatedEntry

class GetSubscriberTabs(
    private val getSelectedLocationSubscriberId: GetSelectedLocationSubscriberId,
    private val subscriberTabRepository: ItemRepository,
    private val getGymSettings: GetGymSettings,
) :
    FlowUseCase<TabsParams, List<Tab>> {
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun invoke(param: TabsParams): Flow<List<Tab>> {
        // flatMapLatest cancels the inner flow from the previous settings emission, so a settings
        // change stops the old repository observation before a new one starts.
        return param?.let { safeParam ->
            getGymSettings.invoke(Unit).flatMapLatest { settings ->
                if (settings.isNetworkTabsEnabled()) {
                    getNetworkTabs(settings, safeParam)
                } else {
                    flowOf(filterTabs(settings))
                }
            }
        } ?: throw IllegalArgumentException()
    }

    /**
     * Returns the tabs enabled in settings, sorted by their order.
     */
    private fun filterTabs(
        settings: CartUpdate
    ) =
        listOf(
            TabClasses.DEFAULT,
            TabAppointments.DEFAULT,
            TabEnrollments.DEFAULT,
            TabSingleDayEnrollments.DEFAULT,
        ).filter {
            // If only classes and appointments are enabled, the result is those two defaults
            // sorted by order.
            isTabEnabled(settings, it)
        }.sortedWith(TabOrderComparator())

    private fun isTabEnabled(settings: CartUpdate, tab: Tab): Boolean {
        // Any Tab subtype other than these four yields false, so such tabs are always dropped.
        return when (tab) {
            is TabClasses -> settings.isClassesEnabled()
            is TabAppointments -> settings.isAppointmentsEnabled()
            is TabEnrollments -> settings.isEnrollmentsEnabled()
            is TabSingleDayEnrollments -> settings.isSingleDayEnrollmentsEnabled()
            else -> false
        }
    }

    private fun getNetworkTabs(
        settings: CartUpdate,
        params: TabsParams
    ): Flow<List<Tab>> {
        return flow {
            // This is read inside the cold flow, so the selected location is fetched each time the
            // flow is collected, which is once per settings emission.
            val siteId = getSelectedLocationSubscriberId().value.toLong()
            val networkParams = ItemsParam(
                siteId = siteId,
                includeInactive = params.includeClosedSites
            )
            // When useCache is false, a null source is passed and the repository decides where to
            // read from.
            val flow = subscriberTabRepository.observeItems(
                networkParams,
                if (params.useCache) DataSource.CacheSource else null
            )
            // Each list the repository emits is filtered again with the same settings snapshot.
            emitAll(flow.map { filterNetworkTabs(settings, it) })
        }
    }

    private fun filterNetworkTabs(settings: CartUpdate, tabs: List<Tab>): List<Tab> {
        val groupedTabClasses: List<Tab> =
            if (settings.isClassGroupingEnabled()) {
                // With grouping on, only class tabs that carry at least one group id survive; if
                // none do, no class tab reaches the result.
                tabs.filterIsInstance<TabClasses>()
                    .filter { it.groupIds.isNotEmpty() }
            } else {
                listOf(TabClasses.DEFAULT)
            }

        val groupedTabAppointments: List<Tab> =
            if (settings.isAppointmentGroupingEnabled()) {
                tabs.filterIsInstance<TabAppointments>()
                    .filter { it.groupIds.isNotEmpty() }
            } else {
                listOf(TabAppointments.DEFAULT)
            }

        val groupedTabEnrollments: List<Tab> = if (settings.isEnrollmentGroupingEnabled()) {
            val syncedEnrollmentTabs =
                tabs.filterIsInstance<TabEnrollments>()
                    .filter { it.groupIds.isNotEmpty() }

            // Each synced enrollment tab also adds the entry returned by toNegatedEntry, so two
            // synced tabs give four entries.
            val syncedSingleDayEnrollmentTabs =
                syncedEnrollmentTabs.map { it.toNegatedEntry() }

            syncedEnrollmentTabs.plus(syncedSingleDayEnrollmentTabs)
        } else {
            listOf(TabSingleDayEnrollments.DEFAULT, TabEnrollments.DEFAULT)
        }

        val hiddenTabs = settings.getHiddenTabIds()
        val groupedTabs =
            (groupedTabClasses + groupedTabAppointments + groupedTabEnrollments).filterNot {
                // Single-day enrollment tabs are checked against the hidden set by negated id: a
                // tab with id -7 is hidden when 7 is in the set, while other tabs are checked by
                // their own id.
                if (it is TabSingleDayEnrollments) hiddenTabs.contains(-it.id) else hiddenTabs.contains(
                    it.id
                )
            }

        // The type flags are applied last, so a grouped tab is still removed when its type is
        // disabled.
        return groupedTabs.filter {
            isTabEnabled(settings, it)
        }.sortedWith(NetworkTabOrderComparator())
    }

    /**
     * sortedWith is stable, so tabs with equal order keep the order in which they were listed.
     */
    private inner class TabOrderComparator : Comparator<Tab> {
        override fun compare(o1: Tab, o2: Tab): Int = compareValues(o1.order, o2.order)
    }

    private inner class NetworkTabOrderComparator : Comparator<Tab> {
        override fun compare(o1: Tab, o2: Tab): Int = compareValues(o1.order, o2.order)
    }
}
