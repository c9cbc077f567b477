package com.weldaza.fma.feature.book

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.ClassInstructor
import com.weldaza.fma.core.domain.Tab
import com.weldaza.fma.core.domain.remainingSpacesOf
import com.weldaza.fma.feature.book.domain.ClassesResult
import androidx.viewpager2.widget.ViewPager2
import tabs.ScheduleTabsAdapter
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** The Book tab: schedule tabs, a week of days, and the classes of the chosen tab and day. */
class BookFragment : Fragment(R.layout.fragment_book) {
    private val viewModel: BookViewModel by viewModel()
    private val adapter = ClassRowAdapter { openClass(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val scheduleTabs = view.findViewById<TabLayout>(R.id.scheduleTabs)
        val dayTabs = view.findViewById<TabLayout>(R.id.dayTabs)
        val emptyText = view.findViewById<TextView>(R.id.emptyText)
        view.findViewById<RecyclerView>(R.id.classList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@BookFragment.adapter
        }
        viewModel.location.observe(viewLifecycleOwner) { view.findViewById<TextView>(R.id.locationName).text = it.locationName }

        // Class tabs list classes here; the other kinds show their own page from the schedule tabs adapter.
        val pages = view.findViewById<ViewPager2>(R.id.schedulePages).apply { isUserInputEnabled = false }
        val pagesAdapter = ScheduleTabsAdapter(this).also { pages.adapter = it }
        viewModel.tabs.observe(viewLifecycleOwner) { tabs ->
            scheduleTabs.removeAllTabs()
            pagesAdapter.setTabs(tabs.filterNot { it is Tab.TabClasses || it is Tab.TabLink })
            tabs.filterNot { it is Tab.TabLink }.forEach { tab ->
                scheduleTabs.addTab(scheduleTabs.newTab().setText(tab.title ?: getString(R.string.menu_book)).setTag(tab))
            }
        }
        scheduleTabs.addOnTabSelectedListener(onSelected {
            val tab = it.tag as Tab
            val page = (0 until pagesAdapter.itemCount).firstOrNull { position -> pagesAdapter.getTab(position) == tab }
            pages.visibility = if (page != null) View.VISIBLE else View.GONE
            listOf(R.id.dayTabs, R.id.classList).forEach { id -> view.findViewById<View>(id).visibility = if (page != null) View.GONE else View.VISIBLE }
            if (page != null) pages.setCurrentItem(page, false) else viewModel.selectTab(tab)
        })

        val today = LocalDate.now()
        val dayFormat = DateTimeFormatter.ofPattern("EEE d")
        (0L until DAYS).forEach { offset ->
            val day = today.plusDays(offset)
            dayTabs.addTab(dayTabs.newTab().setText(day.format(dayFormat)).setTag(day), offset == 0L)
        }
        dayTabs.addOnTabSelectedListener(onSelected { viewModel.selectDay(it.tag as LocalDate) })

        viewModel.classes.observe(viewLifecycleOwner) { result ->
            val classes = (result as? ClassesResult.Success)?.classes.orEmpty()
            adapter.submit(classes)
            emptyText.visibility = if (classes.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun openClass(classEntity: ClassEntity) {
        findNavController().navigate(
            BookNavDirections.toClassDetail(
                classInstanceId = classEntity.id,
                siteId = classEntity.location.siteId.toLong(),
                region = classEntity.location.timeZone.id,
                isEnrollment = false,
                isModal = false,
            )
        )
    }

    private fun onSelected(action: (TabLayout.Tab) -> Unit) = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) = action(tab)
        override fun onTabUnselected(tab: TabLayout.Tab) = Unit
        override fun onTabReselected(tab: TabLayout.Tab) = Unit
    }

    private companion object {
        const val DAYS = 7L
    }
}

/** Rows of the class list: name, time, instructor and open spots. */
private class ClassRowAdapter(private val onClick: (ClassEntity) -> Unit) : RecyclerView.Adapter<ClassRowAdapter.Row>() {
    private var classes = emptyList<ClassEntity>()

    fun submit(classes: List<ClassEntity>) {
        this.classes = classes
        notifyDataSetChanged()
    }

    class Row(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(LayoutInflater.from(parent.context).inflate(R.layout.item_book_class, parent, false))

    override fun getItemCount() = classes.size

    override fun onBindViewHolder(holder: Row, position: Int) {
        val classEntity = classes[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.className).text = classEntity.name
        view.findViewById<TextView>(R.id.classTime).text = classEntity.classDateTimeText().asString(view.context)
        view.findViewById<TextView>(R.id.classStaff).text = when (val staff = classEntity.instructor) {
            is ClassInstructor.Primary -> staff.staff.name
            is ClassInstructor.Substitute -> staff.staff.name
            else -> ""
        }
        view.findViewById<TextView>(R.id.classSpots).text = view.context.getString(
            R.string.class_spots_left, classEntity.bookabilityState.remainingSpacesOf(), classEntity.capacity,
        )
        view.setOnClickListener { onClick(classEntity) }
    }
}
