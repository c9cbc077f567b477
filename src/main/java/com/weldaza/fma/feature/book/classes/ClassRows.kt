/*
 * Holds the class list's shared plumbing: opening a class, binding the view model's result to a
 * RecyclerView, a minimal list adapter, and the class row binder. showClasses connects a
 * BookFilterViewModel's LiveData to a RowAdapter. The adapter is refilled wholesale on each
 * result, and classRowAdapter supplies the per-row binding plus the click that feeds openClass.
 */
package com.weldaza.fma.feature.book.classes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.ClassInstructor
import com.weldaza.fma.core.domain.remainingSpacesOf
import com.weldaza.fma.feature.book.BookNavDirections
import com.weldaza.fma.feature.book.classDateTimeText
import com.weldaza.fma.feature.book.domain.ClassesResult

/** Opens the class screen of [classEntity], an enrollment's session when [isEnrollment]. */
internal fun Fragment.openClass(classEntity: ClassEntity, isEnrollment: Boolean) {
    // The detail screen gets the class instance id, the site id as a Long, and the zone id of the
    // class location, which the class times are expressed in. It is always opened non-modally.
    findNavController().navigate(
        BookNavDirections.toClassDetail(
            classInstanceId = classEntity.id,
            siteId = classEntity.location.siteId.toLong(),
            region = classEntity.location.timeZone.id,
            isEnrollment = isEnrollment,
            isModal = false,
        )
    )
}

/** Lists the view model's classes in [list] through [adapter], with [emptyText] shown when there are none. */
internal fun Fragment.showClasses(viewModel: BookFilterViewModel, list: RecyclerView, emptyText: View, adapter: RowAdapter<ClassEntity>) {
    // A fresh layout manager is set for each view, because the RecyclerView belongs to the new
    // view while the adapter may be reused.
    list.layoutManager = LinearLayoutManager(list.context)
    list.adapter = adapter
    // Observing with the view's lifecycle drops the observer when the view is destroyed, so
    // recreated views do not stack observers. LiveData redelivers its latest result to the new
    // view.
    viewModel.classes.observe(viewLifecycleOwner) { result ->
        val classes = (result as? ClassesResult.Success)?.classes.orEmpty()
        // Failures and other non-success results submit an empty list, so they show the empty text
        // just as a day without classes does.
        adapter.submit(classes)
        emptyText.visibility = if (classes.isEmpty()) View.VISIBLE else View.GONE
    }
}

/** A list's rows: [bind] fills a row of [layout] with its item. */
internal class RowAdapter<T>(private val layout: Int, private val bind: (View, T) -> Unit) : RecyclerView.Adapter<RowAdapter.Row>() {
    /**
     * Replaced as a whole on each submit and never changed in place.
     */
    private var items = emptyList<T>()

    fun submit(items: List<T>) {
        this.items = items
        // Rebinds every row, since no diff is computed between the old and new lists.
        notifyDataSetChanged()
    }

    class Row(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Not attached here, because the RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    override fun getItemCount() = items.size

    /**
     * Binding runs on every reuse of a row, so bind must set every view it touches.
     */
    override fun onBindViewHolder(holder: Row, position: Int) = bind(holder.itemView, items[position])
}

/** Rows of the class list: name, time, instructor and open spots. */
internal fun classRowAdapter(onClick: (ClassEntity) -> Unit) = RowAdapter<ClassEntity>(R.layout.item_book_class) { view, classEntity ->
    view.findViewById<TextView>(R.id.className).text = classEntity.name
    // Formats the class's date and time through the current context's resources.
    view.findViewById<TextView>(R.id.classTime).text = classEntity.classDateTimeText().asString(view.context)
    // Only primary and substitute instructors get a name here. Any other instructor kind leaves
    // the text blank, which also clears text left over from a reused row.
    view.findViewById<TextView>(R.id.classStaff).text = when (val staff = classEntity.instructor) {
        is ClassInstructor.Primary -> staff.staff.name
        is ClassInstructor.Substitute -> staff.staff.name
        else -> ""
    }
    // The first argument is the remaining spaces from the booking state, the second the capacity,
    // e.g. 3 and 20.
    view.findViewById<TextView>(R.id.classSpots).text = view.context.getString(
        R.string.class_spots_left, classEntity.bookabilityState.remainingSpacesOf(), classEntity.capacity,
    )
    // Set on every bind, so a recycled row opens the class it currently shows.
    view.setOnClickListener { onClick(classEntity) }
}
