/*
 * Shows one video whose details come from navigation arguments, and switches between a thumbnail
 * overlay and the player surface as the view model reports. On view creation it binds the layout,
 * chooses fullscreen from the current orientation and attaches the view model's player. It then
 * observes three streams: player state, a one-time initial state, and thumbnail visibility. Those
 * observers and the click handlers, which ask the view model to play, drive the thumbnail, the
 * completed-actions panel and the resume/share button. The binding exists only between
 * onViewCreated and onDestroyView, so every helper reaches views through the nullable binding and
 * does nothing outside that window.
 */
package com.weldaza.fma.feature.video

import app.binding.PlayerBinding
import com.weldaza.fma.R
import image.loadThumbnail
import logging.AppLogger
import player.PlayerState
import player.VideoInitialState

import android.content.res.Configuration
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs

import com.weldaza.fma.feature.common.view.setClickListener
import com.weldaza.fma.feature.navigation.NavigationViewModel
import com.weldaza.fma.feature.video.presentation.VideoPlayerView
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.tracing.Trace

import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import kotlin.math.roundToInt

@Instrumented
class VideoPlayerFragment : Fragment(R.layout.player), TraceFieldInterface {
    private val navArgs: VideoPlayerFragmentArgs by navArgs()

    /**
     * Read from the navigation arguments on every access, so it needs the fragment's arguments to
     * be present; the view model factory uses it for the video id.
     */
    private val playerView: VideoPlayerView
        get() = navArgs.videoPlayerView

    private val navigationViewModel: NavigationViewModel by sharedViewModel()
    /**
     * The video id is passed as a construction parameter, so the view model is created for the
     * video named in the arguments the first time it is accessed.
     */
    private val viewModel: VideoPlayerViewModel by viewModel { parametersOf(playerView.videoId) }
    /**
     * Set in onViewCreated and cleared in onDestroyView so the fragment holds no views after they
     * are destroyed.
     */
    private var binding: PlayerBinding? = null

    /**
     * Does nothing when the view is gone, when the fragment has no context, or when the view model
     * returns no intent; the current thumbnail drawable is passed along with the title and
     * instructor.
     */
    private fun shareVideo() {
        binding?.let { binding ->
            val context = context ?: return
            viewModel.createShareIntent(
                context,
                playerView.videoTitle,
                playerView.instructor,
                binding.thumbnailImage.drawable
            )?.let { shareIntent ->
                startActivity(shareIntent)
            }
        }
    }

    /**
     * Hides the app navigation and the system bars; with the transient behaviour, a swipe from the
     * edge shows the bars briefly without leaving fullscreen. The no-limits flag lets the window
     * lay out past the screen decorations. Both window calls are skipped when the fragment has no
     * activity.
     */
    private fun enterFullscreen() {
        navigationViewModel.setNavigationVisible(false)
        
        activity?.window?.insetsController?.apply {
            hide(WindowInsets.Type.systemBars())
            systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    /**
     * Reverses enterFullscreen in the opposite order: it clears the layout flag before showing the
     * system bars again.
     */
    private fun exitFullscreen() {
        navigationViewModel.setNavigationVisible(true)

        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        activity?.window?.insetsController?.show(WindowInsets.Type.systemBars())
    }

    /**
     * Showing the thumbnail hides the player view and marks playback inactive, and false does the
     * reverse. Passing false for enableThumbnail keeps the overlay visible but disabled, so a tap
     * on it does not start playback.
     */
    private fun updateThumbnail(showThumbnail: Boolean, enableThumbnail:Boolean = true) {
        binding?.let { binding ->
            binding.overlayFrame.isVisible = showThumbnail
            binding.overlayFrame.isEnabled = enableThumbnail
            binding.playerView.isGone = showThumbnail
            loadThumbnail(playerView, binding.thumbnailImage)
            viewModel.setPlaybackActive(!showThumbnail)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        // Playback stops whenever the fragment stops, not only when its view is destroyed.
        viewModel.stopPlayback()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = PlayerBinding.bind(view).also {
            this.binding = it
        }

        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullscreen()
        } else {
            exitFullscreen()
        }

        // The player comes from the view model, so it outlives this view; onDestroyView detaches
        // it again.
        binding.playerView.player = viewModel.player()

        applyAspectRatio(playerView.aspectRatio)

        binding.overlayFrame.setClickListener {
            viewModel.playVideo(playerView.videoPlaybackUrl)
        }

        binding.includedLayout.replayButton.setClickListener {
            viewModel.playVideo(playerView.videoPlaybackUrl)
            setCompletedActionsVisible(false)
        }

        // Only the Ended state is acted on; every other state is just logged.
        viewModel.playerState().observe(viewLifecycleOwner) { playerState ->
            AppLogger.tag("PlayerState").log(playerState.toString())
            if (playerState is PlayerState.Ended) {
                viewModel.setPlaybackActive(false)
                showVideoEnded()
            }
        }

        viewModel.initialState().observe(viewLifecycleOwner) { initialState ->
            AppLogger.tag("InitialState").log("State Ready = $initialState")
            // The initial state is applied only when this call on the player returns false.
            if(!viewModel.player().M()) {
                when (initialState) {
                    is VideoInitialState.Resume -> {
                        showResumePosition(initialState.position())
                        binding.includedLayout.resumeOrShareButton.setClickListener {
                            viewModel.playVideo(playerView.videoPlaybackUrl)
                            // The seek runs right after playVideo, so playback restarts at the
                            // saved position rather than at the beginning.
                            binding.playerView.player?.seekTo(initialState.position())
                            setCompletedActionsVisible(false)
                        }
                    }
                    is VideoInitialState.Ended -> {
                        showVideoEnded()
                    }
                    is VideoInitialState.Other -> {
                        //no-op
                    }
                }
            }
            // The initial state is only handled once.
            viewModel.initialState().removeObservers(viewLifecycleOwner)
        }

        // The emitted flag is passed straight through as showThumbnail, with the overlay left
        // enabled.
        viewModel.thumbnailVisible()
            .observe(viewLifecycleOwner) { isInitialized -> updateThumbnail(isInitialized)
            }

        // Requested last, once the player is attached and every observer is registered.
        viewModel.loadVideo(playerView.videoId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player is detached before the binding is dropped so the destroyed view keeps no link
        // to the view model's player. exitFullscreen then restores the navigation and system bars
        // for the next screen.
        binding?.playerView?.player = null
        binding = null
        exitFullscreen()
    }

    /**
     * Always shows the thumbnail with the overlay disabled and hides the control image. When
     * actions are shown, the thumbnail is also darkened with a translucent black filter; hiding
     * the actions does not remove that filter.
     */
    private fun setCompletedActionsVisible(showActions: Boolean) {
        binding?.apply {
            updateThumbnail(true, false)
            includedLayout.videoCompletedActions.isVisible = showActions
            controlImage.isGone = true
            if(showActions) {
                thumbnailImage.setColorFilter(ContextCompat.getColor(thumbnailImage.context, R.color.translucent_black), PorterDuff.Mode.DARKEN)
            }
        }
    }

    private fun showVideoEnded() {
        binding?.let {
            val videoCompletedActionsBinding = it.includedLayout
            if (videoCompletedActionsBinding != null) {
                // After the video ends, the resume button turns into a share action, labelled so;
                // the replay button beside it plays the video again.
                videoCompletedActionsBinding.resumeOrShareButton.setClickListener { shareVideo() }
                setCompletedActionsVisible(true)
                videoCompletedActionsBinding.resumeOrShareButton.text = getString(R.string.share)
                // A finished video always shows a full bar.
                videoCompletedActionsBinding.progressBar.progress = 100
            }
        }
    }

    private fun showResumePosition(positionMilliseconds: Long) {
        setCompletedActionsVisible(true)

        // The position is converted from milliseconds to seconds before it is divided by the
        // duration. For example, 30000 ms into a 120 s video gives 30 / 120 × 100 = 25, which is
        // set as 25 after rounding.
        val percentCompleted = (positionMilliseconds.toDouble() / 1000) / playerView.durationSeconds * 100

        val videoCompletedActionsBinding = binding?.includedLayout

        if (videoCompletedActionsBinding != null) {
            videoCompletedActionsBinding.resumeOrShareButton.text = getString(R.string.resume)
            videoCompletedActionsBinding.progressBar.progress = percentCompleted.roundToInt()
        }
    }

    /**
     * Ratios below 1, such as 0.5625 for a portrait video, zoom to fill the frame and crop. A
     * ratio of 1 or more, such as 1.78, fits inside the frame.
     */
    private fun applyAspectRatio(aspectRatio: Float) {
        binding?.playerView?.resizeMode = when {
            aspectRatio < 1.0f -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
    }

    override fun _nr_setTrace(trace: Trace?) {
        // The trace is not stored.
    }

}
