/*
 * Holds the milestone module's state for the UI. A MilestoneState is copied into LiveData once at
 * construction, and the last achievement is derived from goal, count and the shared dismissed-name
 * set. User actions then arrive through submitUpdate, which adds dismissed names to that set and
 * republishes the achievement.
 */
package com.weldaza.fma.feature.milestones.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.weldaza.fma.core.domain.HomeModule2
import java.time.LocalDate

/** A milestone reached: [progress] visits towards it; [isNew] until the user has seen it. */
data class Achievement(val name: String, val progress: Int, val isNew: Boolean) {
    /** A milestone not yet celebrated plays its celebration when shared. */
    val shouldPlayAnimation: Boolean get() = isNew
}

/** What the user did with a milestone ([event] names it). */
data class MilestoneUpdate(val achievement: Achievement, val progress: Int, val event: String, val isNew: Boolean = false)

/** The names of the milestones dismissed in this run (Koin holds one), so Home keeps them dismissed when shown or loaded again. */
class DismissedMilestones(names: MutableSet<String> = mutableSetOf()) : MutableSet<String> by names

/**
 * The milestones module: visits counted since [HomeModule2.MilestoneState.startDate] against a goal; a milestone reached
 * is new until it is [dismissed].
 */
class MilestoneViewModel(state: HomeModule2.MilestoneState, private val dismissed: MutableSet<String> = DismissedMilestones()) : ViewModel() {
    val count: LiveData<Int> = MutableLiveData(state.count)
    val achievementCount: LiveData<Int> = MutableLiveData(state.count)
    val startDate: LiveData<LocalDate?> = MutableLiveData(state.startDate)
    val goal: LiveData<Int> = MutableLiveData(state.goal)
    /**
     * The name comes from the goal. The achievement is new only when a goal is set, the count has
     * reached it and that name isn't dismissed. For example, goal 10 and count 12 give "10
     * visits", new unless dismissed, while goal 0 is never new.
     */
    private val last = MutableLiveData(
        "${state.goal} visits".let { Achievement(it, state.count, isNew = state.goal > 0 && state.count >= state.goal && it !in dismissed) },
    )
    val lastAchievement: LiveData<Achievement?> = last
    private val updates = mutableListOf<MilestoneUpdate>()

    /** Keeps the update; the last achievement changes only when the update changes it (e.g. dismissed). */
    fun submitUpdate(update: MilestoneUpdate) {
        updates += update
        // An achievement that is no longer new has its name recorded, so later view models built
        // with the same set start it as not new.
        if (!update.achievement.isNew) dismissed += update.achievement.name
        // Data-class equality skips re-posting an identical achievement to observers.
        if (last.value != update.achievement) last.value = update.achievement
    }
}
