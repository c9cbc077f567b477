/*
 * Binds the Book tab's view model to a tab row and a pager. The location name shows in a text
 * view, and the tab list feeds both the pager's adapter and the tab row. Choosing a tab moves the
 * pager. Tab links are left out of both, so positions line up.
 */
package com.weldaza.fma.feature.book

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.Tab
import androidx.viewpager2.widget.ViewPager2
import tabs.ScheduleTabsAdapter
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The Book tab: the schedule tabs, each with its page from the schedule tabs adapter. */
class BookFragment : Fragment(R.layout.fragment_book) {
    private val viewModel: BookViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val scheduleTabs = view.findViewById<TabLayout>(R.id.scheduleTabs)
        viewModel.location.observe(viewLifecycleOwner) { view.findViewById<TextView>(R.id.locationName).text = it.locationName }

        // Swiping is off, so the page changes only through tab selection.
        val pages = view.findViewById<ViewPager2>(R.id.schedulePages).apply { isUserInputEnabled = false }
        val pagesAdapter = ScheduleTabsAdapter(this).also { pages.adapter = it }
        // The schedule tabs and the pages are the same list, so a tab's position is its page's.
        var shown: List<Tab>? = null
        val showTabs = showTabs@{ tabs: List<Tab> ->
            // The same tabs again (the observer's first call after the one below, a reload) keep the tab chosen.
            if (tabs == shown) return@showTabs
            shown = tabs
            scheduleTabs.removeAllTabs()
            // The adapter is updated before any tab is added: on a reload the listener is already
            // attached, and adding the first tab selects it, which moves the pager to page 0.
            pagesAdapter.setTabs(tabs.filterNot { it is Tab.TabLink })
            tabs.filterNot { it is Tab.TabLink }.forEach { tab ->
                scheduleTabs.addTab(scheduleTabs.newTab().setText(tab.title ?: getString(R.string.menu_book)))
            }
        }
        // Tabs already loaded are set at once: returning to the tab, the pager restores its pages before observers
        // are called, and drops those whose tabs it does not know (their pages, with the day shown, would start anew).
        viewModel.tabs.value?.let(showTabs)
        viewModel.tabs.observe(viewLifecycleOwner, showTabs)
        // Jumps without animation, so the pages in between are not scrolled through.
        scheduleTabs.addOnTabSelectedListener(onTabSelected { pages.setCurrentItem(it.position, false) })
    }
}

/** A tab listener that acts on selection only. */
internal fun onTabSelected(action: (TabLayout.Tab) -> Unit) = object : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) = action(tab)
    // Leaving or reselecting a tab does nothing.
    override fun onTabUnselected(tab: TabLayout.Tab) = Unit
    override fun onTabReselected(tab: TabLayout.Tab) = Unit
}
