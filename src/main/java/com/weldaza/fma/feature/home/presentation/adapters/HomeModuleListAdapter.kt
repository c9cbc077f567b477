/*
 * Renders the home screen as a RecyclerView list whose items are view models, with one row layout
 * for each view model class. getItemViewType maps each class to a code from 0 to 7, and
 * onCreateViewHolder inflates the data-binding layout for that code. onBindViewHolder then casts
 * both the binding and the item back by the same code and attaches the view model. Every row
 * shares the one LifecycleOwner passed in: layouts are bound to it, the next-visit and last-visit
 * observers are registered on it, and the invite-link flow runs in its lifecycleScope. The
 * selected user's identity id is cached from UserViewModel for building invite links.
 */
package com.weldaza.fma.feature.home.presentation.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ListAdapter
import analytics.AnalyticsEvents
import analytics.AnalyticsLogger
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.AppTheme
import com.weldaza.fma.core.compose.utils.ContextStrings
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.feature.book.BookingStatus
import com.weldaza.fma.feature.book.BookingStatusChip
import com.weldaza.fma.feature.book.presentation.InviteFriendButton
import com.weldaza.fma.feature.common.widget.recyclerview.BindingViewHolder
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.CustomHomeMessageViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.LastVisitViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.NewVideosViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.NextVisitViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.NoUpcomingVisitViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.UpcomingClassesViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.WhatsHotViewModel
import com.weldaza.fma.feature.milestones.data.MilestoneUpdate
import com.weldaza.fma.feature.milestones.data.MilestoneViewModel
import com.weldaza.fma.feature.milestones.presentation.MilestonesActivity
import com.weldaza.fma.feature.milestones.ui.HomeMilestones
import com.weldaza.fma.util.startOfRange
import app.binding.CustomMessageModuleBinding
import app.binding.HomeMilestonesModuleBinding
import app.binding.LastVisitItemBinding
import app.binding.NewVideosBinding
import app.binding.NextVisitBinding
import app.binding.HomeFragmentBinding as NoUpcomingVisitModuleBinding
import databinding.UpcomingClassesModuleBinding
import app.binding.WhatsHotModuleBinding
import java.time.LocalDate
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import share.ShareIntents

/**
 * Items are compared by HomeItemDiffCallback, so submitList decides which rows rebind. The owner
 * is held for the adapter's whole life and is reused for every row, rather than a separate owner
 * for each row.
 */
class HomeModuleListAdapter(
    private val owner: LifecycleOwner,
    private val userViewModel: UserViewModel
) : ListAdapter<ViewModel, BindingViewHolder<ViewDataBinding>>(HomeItemDiffCallback()) {

    // The acting member's identity id for invite links; selectedUser only holds a value while observed.
    private var actingForId = ""

    /**
     * The observer is tied to owner, so actingForId only changes while owner is at least started.
     * A null user or a null id leaves an empty string, and invite links use that value until the
     * first emission arrives.
     */
    init {
        userViewModel.selectedUser.observe(owner) { actingForId = it?.identityUserId?.value.orEmpty() }
    }

    /**
     * The codes returned here must match the branches of onBindViewHolder and onCreateViewHolder.
     * For example, a LastVisitViewModel gives 5, which inflates LastVisitItemBinding and is bound
     * in branch 5. Any other item class throws, so a list that holds an unmapped view model fails
     * as soon as a row is laid out.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item) {
            is CustomHomeMessageViewModel -> 0
            is WhatsHotViewModel -> 1
            is NextVisitViewModel -> 2
            is NoUpcomingVisitViewModel -> 3
            is UpcomingClassesViewModel -> 4
            is LastVisitViewModel -> 5
            is NewVideosViewModel -> 6
            is MilestoneViewModel -> 7
            else -> throw IllegalStateException()
        }
    }

    override fun onBindViewHolder(
        holder: BindingViewHolder<ViewDataBinding>,
        position: Int
    ) {
        // The holder was created for the same view type as this position, so the casts in each
        // branch below line up with the layout that was inflated.
        val binding = holder.binding
        val viewModel = getItem(position)
        // Calling getItemViewType again keeps the branch choice in one place. The else branch
        // cannot be reached because getItemViewType already throws on unknown classes.
        when (getItemViewType(position)) {
            0 -> {
                // Rows 0, 1, 3, 4, 6 and 7 only hand the view model to the layout, which then
                // reads it through its own binding expressions.
                binding as CustomMessageModuleBinding
                viewModel as CustomHomeMessageViewModel

                binding.viewModel = viewModel
            }

            1 -> {
                binding as WhatsHotModuleBinding
                viewModel as WhatsHotViewModel

                binding.viewModel = viewModel
            }
            2 -> {
                // This branch does more than the simple rows: it drives the status chip and the
                // invite button from three LiveData values, because those parts are set from code
                // rather than from the layout.
                viewModel as NextVisitViewModel
                binding as NextVisitBinding

                // Observers are registered against the adapter-wide owner, not the row, so the
                // ones the row's previous visit added are removed before the new ones go on.
                binding.viewModel?.run {
                    isFull.removeObservers(owner)
                    waitlistPosition.removeObservers(owner)
                    isBooked.removeObservers(owner)
                }
                // The assignment must come after the removal, because once it runs
                // binding.viewModel points at the new item and the old item's observers could no
                // longer be reached.
                binding.viewModel = viewModel

                // Only a true value changes the row: it shows the Full chip and hides the invite
                // button. A false or null value leaves the view as it is.
                viewModel.isFull.observe(owner) {
                    if (it == true) {
                        binding.composeView.setContent { com.weldaza.fma.feature.book.BookingStatusChip(BookingStatus.Full) }
                        binding.inviteFriendButton.visibility = View.GONE
                    }
                }

                // A non-null position replaces the chip content with a Waitlisted chip that
                // carries that position. Null leaves the chip untouched.
                viewModel.waitlistPosition.observe(owner) {
                    if (it != null) {
                        binding.composeView.setContent { com.weldaza.fma.feature.book.BookingStatusChip(BookingStatus.Waitlisted(it)) }
                    }
                }

                // When isBooked is true, the invite button is handed a block that logs a book
                // action and then shares an invite link. The link is built with actingForId as
                // read at the moment the block runs, and with the two brand colours turned into
                // strings.
                viewModel.isBooked.observe(owner) { isBooked ->
                    if (isBooked) {
                        binding.inviteFriendButton.InviteFriendButton {
                            val context = binding.root.context
                            // The share intent needs a context to start an activity, so nothing is
                            // logged or shared when the root view has none.
                            if (context != null) {
                                AnalyticsLogger.trackAction(AnalyticsEvents.ScreenNames.home(), AnalyticsEvents.ActionNames.book())

                                // With link shortening on, the link arrives asynchronously from
                                // linkFlow. The flow is collected in owner.lifecycleScope, so
                                // collection stops when that lifecycle is destroyed. Every value
                                // the flow emits starts its own share activity, so a flow that
                                // emits twice opens the share sheet twice.
                                if (DevelopmentFlags.LINK_SHORTENING.isEnabled()) {
                                    viewModel.linkFlow(
                                        actingForId,
                                        ContextStrings.colorString(context, R.color.home_brand_primary),
                                        ContextStrings.colorString(context, R.color.home_brand_secondary),
                                    )
                                        .onEach { link ->
                                            context.startActivity(
                                                ShareIntents.create(
                                                    context, viewModel.buildLink(link), true
                                                )
                                            )
                                        }
                                        .launchIn(owner.lifecycleScope)
                                } else {
                                    // With shortening off, the link text is built synchronously
                                    // and passed through buildLink, and exactly one share activity
                                    // starts.
                                    context.startActivity(
                                        ShareIntents.create(
                                            context,
                                            viewModel.buildLink(
                                                viewModel.buildLinkText(
                                                    actingForId,
                                                    ContextStrings.colorString(context, R.color.home_brand_primary),
                                                    ContextStrings.colorString(context, R.color.home_brand_secondary),
                                                )
                                            ),
                                            true
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }

            3 -> {
                binding as NoUpcomingVisitModuleBinding
                viewModel as NoUpcomingVisitViewModel

                binding.viewModel = viewModel
            }

            4 -> {
                binding as UpcomingClassesModuleBinding
                viewModel as UpcomingClassesViewModel

                binding.viewModel = viewModel
            }

            5 -> {
                binding as LastVisitItemBinding
                viewModel as LastVisitViewModel

                // Branch 5 follows the same pattern as branch 2: it removes the previous item's
                // metrics observer from the shared owner before observing the new item.
                binding.viewModel?.metrics?.removeObservers(owner)
                binding.viewModel = viewModel

                // Only the row's current view model fills its metrics block.
                viewModel.metrics.observe(owner) { metrics ->
                    if (binding.viewModel === viewModel) {
                        // The metrics block is found by id inside the row and filled by
                        // showPerformanceMetrics, which receives the metrics and the visit name.
                        binding.root.findViewById<ViewGroup>(R.id.lastVisitMetrics).showPerformanceMetrics(metrics, viewModel.visit.name)
                    }
                }
            }

            6 -> {
                binding as NewVideosBinding
                viewModel as NewVideosViewModel

                binding.viewModel = viewModel
            }

            7 -> {
                binding as HomeMilestonesModuleBinding
                viewModel as MilestoneViewModel

                binding.viewModel = viewModel
            }

            else -> {
                // noop
            }
        }
    }

    /**
     * Each factory below sets the binding's lifecycleOwner so that LiveData used in the layout
     * updates. A view type outside 0 to 7 throws, which matches getItemViewType.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BindingViewHolder<ViewDataBinding> {
        return BindingViewHolder(
            when (viewType) {
                0 -> createCustomMessageBinding(parent, owner)
                1 -> createWhatsHotBinding(parent, owner)
                2 -> createNextVisitBinding(parent, owner)
                3 -> createNoUpcomingVisitBinding(parent, owner)
                4 -> createUpcomingClassesBinding(parent, owner)
                5 -> createLastVisitBinding(parent, owner)
                6 -> createNewVideosBinding(parent, owner)
                7 -> createMilestonesBinding(parent, owner)
                else -> throw IllegalStateException()
            }
        )
    }

    private fun createCustomMessageBinding(
        parent: ViewGroup,
        lifecycleOwner: LifecycleOwner
    ): CustomMessageModuleBinding {
        return CustomMessageModuleBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        ).apply {
            this.lifecycleOwner = lifecycleOwner
        }
    }

    private fun createWhatsHotBinding(
        parent: ViewGroup,
        lifecycleOwner: LifecycleOwner
    ): WhatsHotModuleBinding {
        return WhatsHotModuleBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        ).apply {
            this.lifecycleOwner = lifecycleOwner
            // The nested adapter and the divider are attached once, when the holder is created, so
            // a recycled row keeps them. Binding only swaps the view model.
            this.thumbnailList.adapter = WhatsHotThumbnailAdapter(lifecycleOwner)
            this.thumbnailList.addItemDecoration(
                DividerItemDecoration(
                    parent.context,
                    DividerItemDecoration.HORIZONTAL
                ).apply {
                    // If the drawable cannot be loaded, setDrawable is skipped and the decoration
                    // keeps its default divider.
                    ContextCompat.getDrawable(
                        parent.context,
                        R.drawable.home_list_divider
                    )?.let { setDrawable(it) }
                })
        }
    }

    private fun createNextVisitBinding(
        parent: ViewGroup,
        lifecycleOwner: LifecycleOwner
    ): NextVisitBinding {
        return NextVisitBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        ).apply {
            this.lifecycleOwner = lifecycleOwner
            // The description is the home_a11y_button format string filled with the invite label.
            // The next three factories use the same pattern with their own inner strings.
            statusText.contentDescription = parent.context.getString(
                R.string.home_a11y_button,
                parent.context.getString(R.string.home_invite_a11y)
            )
        }
    }

    private fun createNoUpcomingVisitBinding(
        parent: ViewGroup,
        lifecycleOwner: LifecycleOwner
    ): NoUpcomingVisitModuleBinding {
        return NoUpcomingVisitModuleBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        ).apply {
            this.lifecycleOwner = lifecycleOwner
        }
    }

    private fun createUpcomingClassesBinding(
        parent: ViewGroup,
        lifecycleOwner: LifecycleOwner
    ): UpcomingClassesModuleBinding {
        return UpcomingClassesModuleBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        ).apply {
            this.lifecycleOwner = lifecycleOwner
            // The classes list gets its own adapter here. What it shows is left to the layout's
            // binding of the view model.
            this.classesList.adapter = UpcomingClassesModuleAdapter(lifecycleOwner)
            seeAllText.contentDescription = parent.context.getString(
                R.string.home_a11y_button,
                parent.context.getString(R.string.home_see_all_classes)
            )
        }
    }

    private fun createLastVisitBinding(
        parent: ViewGroup,
        lifecycleOwner: LifecycleOwner
    ): LastVisitItemBinding {
        return LastVisitItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        ).apply {
            this.lifecycleOwner = lifecycleOwner
            detailText.contentDescription = parent.context.getString(
                R.string.home_a11y_button,
                parent.context.getString(R.string.home_visit_details)
            )
        }
    }

    private fun createNewVideosBinding(
        parent: ViewGroup,
        lifecycleOwner: LifecycleOwner
    ): NewVideosBinding {
        return NewVideosBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        ).apply {
            this.lifecycleOwner = lifecycleOwner
            // The video list is set up like the WhatsHot list: a thumbnail adapter plus a
            // horizontal divider that falls back to the default drawable.
            this.videoList.adapter = VideoThumbnailAdapter(lifecycleOwner)
            this.videoList.addItemDecoration(
                DividerItemDecoration(
                    parent.context,
                    DividerItemDecoration.HORIZONTAL
                ).apply {
                    ContextCompat.getDrawable(
                        parent.context,
                        R.drawable.home_list_divider
                    )?.let { setDrawable(it) }
                })
            titleText.contentDescription = parent.context.getString(
                R.string.home_a11y_button,
                parent.context.getString(R.string.home_new_videos_a11y)
            )
        }
    }

    private fun createMilestonesBinding(parent: ViewGroup, lifecycleOwner: LifecycleOwner): HomeMilestonesModuleBinding {
        return HomeMilestonesModuleBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        ).apply {
            this.lifecycleOwner = lifecycleOwner
            // The content is set once per holder, and it reads the binding's viewModel when it
            // composes. While that viewModel is null, nothing is drawn.
            this.composeView.setContent {
                AppTheme {
                    viewModel?.let { viewModel ->
                        val achievementCount by viewModel.achievementCount.observeAsState()
                        val startDate by viewModel.startDate.observeAsState()
                        val goal by viewModel.goal.observeAsState()
                        val lastAchievement by viewModel.lastAchievement.observeAsState()

                        lastAchievement?.let {
                            // While the last achievement is still flagged new, each composition
                            // that reaches this line submits an update with that achievement,
                            // progress -1, the name "new-achievement" and a true flag.
                            if (it.isNew) {
                                viewModel.submitUpdate(
                                    MilestoneUpdate(
                                        it,
                                        -1,
                                        "new-achievement",
                                        true
                                    )
                                )
                            }
                        }

                        // The card appears only for a positive count. For example, a null count
                        // becomes 0 and hides the card, while 3 shows it with count 3, goal
                        // defaulting to 0 and currentGoal taken from the last achievement's
                        // progress.
                        if (achievementCount ?: 0 > 0) {
                            HomeMilestones(
                                count = achievementCount ?: 0,
                                sinceDate = startDate,
                                goal = goal ?: 0,
                                currentDate = LocalDate.now().startOfRange(),
                                currentGoal = lastAchievement?.progress ?: 0,
                                isNew = lastAchievement?.isNew == true,
                                onCelebrate = { count, name ->
                                    parent.context.startActivity(
                                        Intent(
                                            parent.context,
                                            MilestonesActivity::class.java
                                        )
                                    )
                                    AnalyticsLogger.trackMilestone(
                                        AnalyticsEvents.ScreenNames.home(),
                                        count,
                                        name
                                    )
                                },
                                onDismiss = { progress, name ->
                                    lastAchievement?.let {
                                        // Dismissing submits a copy of the last achievement with
                                        // isNew set to false, so the card's new flag can clear.
                                        // The progress and name from the callback are passed
                                        // through unchanged.
                                        viewModel.submitUpdate(
                                            MilestoneUpdate(
                                                it.copy(isNew = false),
                                                progress,
                                                name
                                            )
                                        )
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    companion object
}
