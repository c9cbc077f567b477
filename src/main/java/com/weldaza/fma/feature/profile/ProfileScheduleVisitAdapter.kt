/*
 * Feeds a RecyclerView from a mutable list of schedule items, using the layout id as the view type
 * so that one Holder fits both the placeholder and the visit rows. Upcoming and past visits share
 * one layout. Clicks are forwarded through the four callbacks from setListeners, and row actions
 * carry the row's current adapter position.
 */
package com.weldaza.fma.feature.profile

import action.ReservationAction
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.BookingItem
import com.weldaza.fma.core.domain.ContentFormat
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.feature.profile.domain.VisitEntityDirection
import com.weldaza.fma.feature.profile.presentation.ExploreActionState
import com.weldaza.fma.feature.profile.presentation.LoadState
import com.weldaza.fma.feature.profile.presentation.PreviousVisitView
import com.weldaza.fma.feature.profile.presentation.ScheduleItem2
import com.weldaza.fma.feature.profile.presentation.ScheduleListItem
import com.weldaza.fma.feature.profile.presentation.mapper.createEmptyScheduleState
import com.weldaza.fma.feature.profile.presentation.mapper.toProfileState
import com.weldaza.fma.feature.profile.presentation.mapper.toReservationDetails
import visitactions.VisitActionState
import visits.isWaitlisted

/** The schedule's rows: the empty upcoming placeholder, upcoming visits and past visits. */
class ProfileScheduleVisitAdapter(private val context: Context, items: List<ScheduleItem2>) :
    RecyclerView.Adapter<ProfileScheduleVisitAdapter.Holder>() {
    /**
     * A copy, so clear, submit and removeItem never change the caller's list.
     */
    private val items = items.toMutableList()
    /**
     * Default no-ops, so a click before setListeners does nothing.
     */
    private var onVisitClick: (VisitEntity) -> Unit = {}
    private var onVisitAction: (VisitActionState, Int) -> Unit = { _, _ -> }
    private var onExplore: (ExploreActionState) -> Unit = {}
    private var onViewMetrics: (PreviousVisitView) -> Unit = {}

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * The row lambdas read these fields at click time, so listeners set after binding still apply
     * to rows already shown.
     */
    fun setListeners(
        visitClick: (VisitEntity) -> Unit,
        visitAction: (VisitActionState, Int) -> Unit,
        explore: (ExploreActionState) -> Unit,
        viewMetrics: (PreviousVisitView) -> Unit,
    ) {
        onVisitClick = visitClick
        onVisitAction = visitAction
        onExplore = explore
        onViewMetrics = viewMetrics
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Appends to the rows already there; to replace them, call clear first.
     */
    fun submit(list: List<ScheduleItem2>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun getItem(index: Int): ScheduleItem2? = items.getOrNull(index)

    /**
     * Sends no change notification, so the shown rows stay as they were until the adapter is
     * notified. Out-of-range indexes are ignored.
     */
    fun removeItem(index: Int) {
        if (index in items.indices) items.removeAt(index)
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) =
        if (items[position] is ScheduleItem2.Empty) R.layout.profile_schedule_empty else R.layout.profile_schedule_visit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val view = holder.itemView
        when (val item = items[position]) {
            is ScheduleItem2.Empty -> {
                // The placeholder's text and action come from the mapper, not from the item.
                val header = ScheduleListItem.Empty.createEmptyScheduleState(context)
                view.findViewById<TextView>(R.id.scheduleEmptyTitle).text = header.title
                view.findViewById<Button>(R.id.scheduleEmptyAction).apply {
                    // Only a Button action has text; any other action leaves the button without
                    // text.
                    text = (header.rightAction as? ExploreActionState.Button)?.text
                    setOnClickListener { onExplore(header.rightAction) }
                }
            }
            is ScheduleItem2.Visit -> bindVisit(view, item, holder)
        }
    }

    private fun bindVisit(view: View, item: ScheduleItem2.Visit, holder: Holder) {
        val visit = item.visitEntity
        val title = view.findViewById<TextView>(R.id.visitTitle)
        val time = view.findViewById<TextView>(R.id.visitWhen)
        val staff = view.findViewById<TextView>(R.id.visitStaff)
        val place = view.findViewById<TextView>(R.id.visitPlace)
        val status = view.findViewById<TextView>(R.id.visitStatus)
        val action = view.findViewById<Button>(R.id.visitAction)
        val livestream = view.findViewById<Button>(R.id.visitLivestream)
        val metrics = view.findViewById<Button>(R.id.visitMetrics)
        view.setOnClickListener { onVisitClick(visit) }
        // Upcoming rows use the reservation mapper and offer cancel and livestream. Every other
        // direction is drawn as a past row, with rating and metrics.
        if (item.direction == VisitEntityDirection.UPCOMING) {
            val details = visit.toReservationDetails(context)
            title.text = details.classTitle
            time.text = "${details.date} ${details.hourAbreviated}"
            staff.text = details.coachName
            place.text = details.roomName
            // A waitlist position takes priority over a reserved spot; a visit with neither shows
            // no status.
            status.text = when {
                details.waitListPosition.isNotEmpty() -> context.getString(R.string.schedule_waitlisted, details.waitListPosition)
                details.reservation != null -> context.getString(R.string.schedule_spot, details.reservation.spotLabel)
                else -> ""
            }
            action.isVisible = true
            action.isEnabled = !item.cancelling
            // While a cancellation runs, the button says so and is disabled. A waitlisted visit
            // offers to leave the waitlist, and other visits show the mapper's label.
            action.text = when {
                item.cancelling -> context.getString(R.string.schedule_cancelling)
                visit.isWaitlisted -> context.getString(R.string.leave_waitlist_button_text)
                else -> details.rightAction.label
            }
            val status2 = (details.rightAction as ReservationAction.Cancellability).status
            // bindingAdapterPosition is read at click time, so it gives the row's current place in
            // the adapter.
            action.setOnClickListener { onVisitAction(VisitActionState.Cancel(status2), holder.bindingAdapterPosition) }
            // Only class visits with one of the two livestream formats give a link; every other
            // visit hides the button.
            val link = when (val format = (visit.details as? BookingItem.ClassItem)?.classDetails?.contentFormatEntity) {
                is ContentFormat.LorrenorLivestream -> format.link
                is ContentFormat.OtherLivestream -> format.link
                else -> null
            }
            livestream.isVisible = link != null
            livestream.isEnabled = !item.livestreamLoading
            // The button is hidden when link is null, so link is set whenever this listener can be
            // clicked.
            livestream.setOnClickListener { onVisitAction(VisitActionState.Livestream(link!!), holder.bindingAdapterPosition) }
            metrics.isVisible = false
        } else {
            val past = visit.toProfileState(context)
            title.text = past.classTitle
            time.text = "${past.date} ${past.hourAbreviated}"
            staff.text = past.coachName
            place.text = past.roomName
            // A review exists only when the rating state is Loaded with a result.
            val review = (visit.ratingState as? LoadState.Loaded)?.result
            status.text = review?.let { context.getString(R.string.schedule_rated, it.rating) }.orEmpty()
            // Hidden only while the rating state is NotLoaded; once a review exists, the button
            // becomes an edit action.
            action.isVisible = visit.ratingState != LoadState.NotLoaded
            action.isEnabled = true
            action.text = context.getString(if (review != null) R.string.schedule_edit_review else R.string.schedule_rate)
            action.setOnClickListener {
                onVisitAction(if (review != null) VisitActionState.Review else VisitActionState.Rate, holder.bindingAdapterPosition)
            }
            // Views used only by upcoming rows or only by past rows are reset in both branches,
            // since a recycled row may come from the other kind.
            livestream.isVisible = false
            metrics.isVisible = past.visitMetrics != null
            metrics.setOnClickListener { onViewMetrics(past) }
        }
    }
}
