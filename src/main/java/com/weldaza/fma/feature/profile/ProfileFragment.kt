/*
 * Builds the profile menu from the selected user. Each change of that user relabels the top row
 * and shows or hides the other rows, and each row's click opens its screen. The member card row
 * needs a second, suspending lookup of the selected profile, which runs on every user change.
 */
package com.weldaza.fma.feature.profile

import analytics.AnalyticsEvents
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.weldaza.fma.R
import com.weldaza.fma.feature.familyaccounts.presentation.UserSelectionFragmentArgs
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import com.weldaza.fma.feature.profile.domain.interactor.GetSelectedSubscriberClientProfile
import com.weldaza.fma.views.fragments.BaseFragment
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import result.Result

/** The profile tab: whom the app acts for (tap to switch), the profile editor, the liability waiver, reviews and the member card. */
class ProfileFragment : BaseFragment() {
    /**
     * Scoped to the activity rather than to this fragment, so other fragments of the activity see
     * the same selected user.
     */
    private val userViewModel: UserViewModel by sharedViewModel()
    private val selectedProfile: GetSelectedSubscriberClientProfile by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val userRow = view.findViewById<TextView>(R.id.profileUserRow)
        val memberCardRow = view.findViewById<View>(R.id.profileMemberCardRow)
        // Fires with the current user when the view is created and again on each change.
        userViewModel.selectedUser.observe(viewLifecycleOwner) { user ->
            userRow.text = getString(R.string.profile_acting_for, user?.displayName.orEmpty())
            // Signed out there is no one to act for: the rows that need a signed-in client are not offered.
            listOf<View>(userRow, view.findViewById(R.id.profileEditRow), view.findViewById(R.id.profileWaiverRow), view.findViewById(R.id.profileReviewsRow))
                .forEach { it.isVisible = user != null }
            // The member card shows the member's check-in id, so it is offered (signed in) only to a member who has one.
            viewLifecycleOwner.lifecycleScope.launch {
                // Anything but a Success with a check-in id hides the row, and that includes a
                // failed lookup.
                memberCardRow.isVisible = (selectedProfile() as? Result.Success)?.value?.checkInId != null
            }
        }
        // The top row is both the label for the current user and the way to switch users.
        userRow.setOnClickListener {
            // Passes this screen's analytics name as the user selection screen's argument.
            findNavController().navigate(
                R.id.actionProfileToUserSelection,
                UserSelectionFragmentArgs(AnalyticsEvents.ScreenNames.profile()).toBundle(),
            )
        }
        view.findViewById<View>(R.id.profileEditRow).setOnClickListener {
            // Started without asking for a result, so the editor's RESULT_OK is not read here.
            startActivity(Intent(requireContext(), EditProfileActivity::class.java))
        }
        view.findViewById<View>(R.id.profileWaiverRow).setOnClickListener {
            findNavController().navigate(R.id.actionProfileToLiabilityWaiver)
        }
        view.findViewById<View>(R.id.profileReviewsRow).setOnClickListener { findNavController().navigate(R.id.actionProfileToReviews) }
        memberCardRow.setOnClickListener { findNavController().navigate(R.id.actionProfileToMemberCard) }
    }
}
