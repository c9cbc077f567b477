/*
 * Shows the home modules in a list and turns destinations from the view model into navigation, tab
 * switches or an outside link. Modules and the failure flag are observed as LiveData, and
 * destinations are collected only while the view is started.
 */
package com.weldaza.fma.feature.home.presentation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import app.binding.FragmentHomeBinding
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.weldaza.fma.R
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import com.weldaza.fma.feature.home.presentation.adapters.HomeModuleListAdapter
import com.weldaza.fma.feature.video.presentation.VideoPlayerView
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The home tab: the location's modules, top to bottom. */
class HomeFragment : Fragment() {
    private val viewModel: HomeModulesViewModel by viewModel()
    /**
     * Scoped to the activity, so the selected member matches the other screens of that activity.
     */
    private val userViewModel: UserViewModel by sharedViewModel()

    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private var binding: FragmentHomeBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentHomeBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed views be garbage collected while the fragment
        // instance lives on.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding ?: return
        val adapter = HomeModuleListAdapter(viewLifecycleOwner, userViewModel)
        binding.homeModuleList.adapter = adapter
        viewModel.modules.observe(viewLifecycleOwner) { adapter.submitList(it) }
        // Hides the message after a successful load and shows the failure text otherwise.
        viewModel.failed.observe(viewLifecycleOwner) { failed ->
            binding.homeMessageText.isVisible = failed
            if (failed) binding.homeMessageText.setText(R.string.home_load_failed)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and resumes on return, so no navigation is attempted
            // while the fragment is stopped. The view model's buffered channel keeps anything sent
            // in the meantime.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.destinations.collect(::open)
            }
        }
    }

    /**
     * Destinations arrive as Any, and types the when does not match are ignored.
     */
    private fun open(destination: Any) {
        val nav = findNavController()
        when (destination) {
            is VideoPlayerView -> nav.navigate(R.id.actionHomeToVideoPlayer, bundleOf("videoPlayerView" to destination))
            is HomeDestination.ClassDetails -> {
                // The class details screen gets the site and region that the view model filled in,
                // plus "home" as the screen it came from.
                nav.navigate(
                    R.id.actionHomeToClassDetails,
                    bundleOf("classInstanceId" to destination.classInstanceId, "siteId" to destination.siteId, "region" to destination.region, "screen" to "home"),
                )
            }
            is HomeDestination.Visit, HomeDestination.Schedule -> selectTab(R.id.menuSchedule)
            HomeDestination.Book -> selectTab(R.id.menuExplore)
            HomeDestination.Videos -> nav.navigate(R.id.actionHomeToVideos)
            is HomeDestination.Link -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(destination.url)))
        }
    }

    /**
     * Setting selectedItemId runs the bottom bar's selection handling, just as a tap would.
     */
    private fun selectTab(id: Int) {
        requireActivity().findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = id
    }
}
