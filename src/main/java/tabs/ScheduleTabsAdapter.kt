/*
 * Supplies ViewPager2 pages for a list of schedule tabs and creates one fragment per tab according
 * to its kind. Callers push the list through setTabs, which refreshes the whole pager. Item ids
 * come from each tab's id, so containsItem and getItemId must agree for the state adapter to keep
 * or drop saved pages.
 */
package tabs

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.weldaza.fma.core.domain.Tab
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.feature.book.appointment.presentation.BookAppointmentFragment
import com.weldaza.fma.feature.book.classes.BookClassesFragment
import com.weldaza.fma.views.fragments.AppointmentTypeFragment
import com.weldaza.fma.views.fragments.ClassListFragment
import com.weldaza.fma.views.fragments.ProgramListFragment
import extensions.id

class ScheduleTabsAdapter(
    fragment: Fragment
) : FragmentStateAdapter(fragment) {
    private var tabs = emptyList<Tab>()

    override fun getItemCount(): Int = tabs.size

    fun getTab(position: Int): Tab? = tabs.getOrNull(position)

    /**
     * FragmentStateAdapter calls this to decide whether a saved fragment still belongs to a
     * current tab; it checks the same id that getItemId returns.
     */
    override fun containsItem(itemId: Long): Boolean {
        return tabs.any { it.id() == itemId }
    }

    override fun createFragment(position: Int): Fragment {
        // Create new fragment instance based on tab type.
        val tab = tabs[position]
        val fragment = when (tab) {
            is Tab.TabEnrollments -> {
                ProgramListFragment()
            }

            is Tab.TabSingleDayEnrollments -> {
                ClassListFragment()
            }

            is Tab.TabClasses -> {
                BookClassesFragment()
            }

            is Tab.TabAppointments -> {
                // The development flag picks between two appointment screens when the fragment is
                // created.
                if (DevelopmentFlags.APPOINTMENT_TYPES_CONNECT_V4.d()) {
                    BookAppointmentFragment()
                } else {
                    AppointmentTypeFragment()
                }
            }

            is Tab.TabLink -> {
                Fragment()
            }
        }

        fragment.arguments = buildArguments(tabs[position])
        return fragment
    }

    fun setTabs(tabs: List<Tab>) {
        this.tabs = tabs
        // notifyDataSetChanged rebinds every page; ids then decide which saved fragments survive.
        notifyDataSetChanged()
    }

    private fun buildArguments(tab: Tab): Bundle {
        // Group ids are joined with commas, so ids 3 and 7 become "3,7"; link tabs produce an
        // empty string.
        val groupIds = when (tab) {
            is Tab.TabAppointments -> tab.groupIds
            is Tab.TabClasses -> tab.groupIds
            is Tab.TabEnrollments -> tab.groupIds
            is Tab.TabSingleDayEnrollments -> tab.groupIds
            is Tab.TabLink -> emptyList()
        }
        return Bundle().apply {
            putString(
                "ScheduleMainAbstract.ARG_PROGRAM_IDS",
                groupIds.joinToString(",")
            )
            putLong("TAB_ITEMS_ID", tab.id())
        }
    }

    override fun getItemId(position: Int): Long {
        return tabs[position].id()
    }
}
