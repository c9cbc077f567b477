/*
 * Shows a title and, in a lifecycle-bound coroutine, loads the home modules for the selected gym
 * and identity. It then takes the first milestone module, derives its achievement through a fresh
 * MilestoneViewModel and opens the details sheet. Sharing sends the milestone name as plain text
 * through the system chooser, and booking another class finishes the activity.
 */
package com.weldaza.fma.feature.milestones.presentation

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.lifecycleScope
import app.data.VisitRepository2
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.AppTheme
import com.weldaza.fma.core.domain.HomeModule2
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymId
import com.weldaza.fma.feature.location.util.showClassCountMilestoneDetails
import com.weldaza.fma.feature.milestones.data.MilestoneViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

/** The milestones screen the home tab's "celebrate" opens: the location's milestone in its details sheet. */
class MilestonesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { AppTheme { Text(stringResource(R.string.home_milestones_title)) } }
        lifecycleScope.launch {
            // Dependencies are fetched from Koin at this point, and only the first emission of the
            // module flow is used.
            val modules = get<VisitRepository2>().fetchHomeModules(get<GetSelectedGymId>().currentGymId(), get<GetSelectedIdentityUserId>()(), true, null).first()
            // Without a milestone module, the screen stays on the title.
            val state = modules.filterIsInstance<HomeModule2.MilestoneState>().firstOrNull() ?: return@launch
            // The LiveData was created holding its value, so reading it right after construction
            // already gives the derived achievement.
            val milestone = MilestoneViewModel(state).lastAchievement.value ?: return@launch
            showClassCountMilestoneDetails(
                milestone,
                onShareClick = {
                    val text = getString(R.string.milestone_share_text, milestone.name)
                    startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), milestone.name))
                },
                onBookAnotherClass = ::finish,
            )
        }
    }
}
