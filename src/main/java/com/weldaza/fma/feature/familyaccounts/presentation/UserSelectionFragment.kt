/*
 * Shows the same user picker as a Navigation destination. It uses a view model shared with the
 * host activity, so the screen that navigated here can read the selection after returning. The
 * region navigation argument picks the top bar title and goes along with the selected user id.
 * Choosing a user pops the back stack.
 */
package com.weldaza.fma.feature.familyaccounts.presentation

import analytics.AnalyticsEvents
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.AppTheme
import com.weldaza.fma.core.compose.toolbars.TopBar
import com.weldaza.fma.views.fragments.BaseFragment
import app.binding.FamilyAccountsBinding as UserSelectionBinding
import decoration.SpacingItemDecoration
import navigation.navigateUp
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class UserSelectionFragment : BaseFragment() {

    /**
     * sharedViewModel gives the activity-scoped instance, so the selection outlives this fragment
     * once it is popped.
     */
    private val viewModel: UserViewModel by sharedViewModel()
    private val navArgs: UserSelectionFragmentArgs by navArgs()

    private var region: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = UserSelectionBinding.inflate(inflater)
        // viewLifecycleOwner is used, not the fragment, so binding updates stop when the view is
        // destroyed even if the fragment object remains.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel
        binding.composeView.setContent {
            AppTheme {
                // Only a region equal to the schedule screen name gets the schedule title. Any
                // other value gets the booking title.
                val titleId = when (navArgs.region) {
                    AnalyticsEvents.ScreenNames.schedule() -> R.string.title_choose_schedule_user
                    else -> R.string.title_choose_booking_user
                }
                TopBar(
                    title = getString(titleId),
                    hasBackButton = true,
                    onBackClick = { navigateUp(findNavController(), activity) },
                )
            }
        }

        // The field is read by the click lambda below when a click happens, so it must be set
        // before the list can be tapped.
        region = navArgs.region

        // selectUser runs before popBackStack, so the previous destination sees the new selection
        // when it becomes visible again.
        binding.userList.adapter = UserSelectionAdapter(viewLifecycleOwner,
            onUserClick = { userId ->
                viewModel.selectUser(userId, region)
                findNavController().popBackStack()
            }
        )

        binding.userList.addItemDecoration(
            SpacingItemDecoration(
                context,
                resId = R.drawable.bma_divider_border,
                topDrawableCount = 1
            )
        )

        // The binding is held only in this local, so nothing keeps the view hierarchy after the
        // view is destroyed.
        return binding.root
    }
}
