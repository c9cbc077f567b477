/*
 * Owns one ExoPlayer for the video screen and exposes its state through LiveData: playback state
 * mapped from player events, a start point derived from saved progress, and whether the thumbnail
 * still covers the player. The screen calls loadVideo to learn where to start, then playVideo with
 * a URL. The share intent carries the title, the instructor and this view model's videoId, and it
 * is null for a blank title.
 */
package com.weldaza.fma.feature.video

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.weldaza.fma.core.data.remote.service.VideoService
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import kotlinx.coroutines.launch
import logging.AppLogger
import player.PlayerState
import player.VideoInitialState
import share.ShareIntents

/** Whether the player is playing now. */
fun Player.M(): Boolean = isPlaying

/** Plays one video: where it starts (resume, ended), its state, and sharing it. */
class VideoPlayerViewModel(
    private val videoId: String,
    context: Context,
    private val videoService: VideoService,
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
) : ViewModel() {
    /**
     * The player is built from the application context so it does not hold on to a screen's
     * context.
     */
    private val exoPlayer: ExoPlayer = ExoPlayer.Builder(context.applicationContext).build()
    private val state = MutableLiveData<PlayerState>(PlayerState.Idle)
    private val initial = MutableLiveData<VideoInitialState>()
    private val thumbnail = MutableLiveData(true)
    private var playbackActive = false

    init {
        exoPlayer.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                state.value = when (playbackState) {
                    Player.STATE_BUFFERING -> PlayerState.Buffering
                    // READY carries playWhenReady, which tells a paused-but-ready player from a
                    // playing one. Any other state, such as idle, maps to Idle.
                    Player.STATE_READY -> PlayerState.Ready(exoPlayer.playWhenReady)
                    Player.STATE_ENDED -> PlayerState.Ended
                    else -> PlayerState.Idle
                }
            }
        })
    }

    fun player(): ExoPlayer = exoPlayer

    fun playerState(): LiveData<PlayerState> = state

    fun initialState(): LiveData<VideoInitialState> = initial

    fun thumbnailVisible(): LiveData<Boolean> = thumbnail

    /** The video's saved progress decides where it starts. */
    fun loadVideo(id: String) {
        viewModelScope.launch {
            runCatching { videoService.getVideo(id, getSelectedIdentityUserId()?.asString()) }
                .onSuccess { video ->
                    initial.value = when {
                        // Completion wins over saved progress. Example: completed false with
                        // resumePositionMs 42000 gives Resume(42000), while a null or zero
                        // position gives Other. A failed fetch is only logged and leaves the
                        // initial state unset.
                        video.completed -> VideoInitialState.Ended
                        (video.resumePositionMs ?: 0L) > 0L -> VideoInitialState.Resume(video.resumePositionMs!!)
                        else -> VideoInitialState.Other
                    }
                }
                .onFailure { AppLogger.error(it, "Video $id failed") }
        }
    }

    fun playVideo(url: String) {
        exoPlayer.setMediaItem(MediaItem.fromUri(url))
        exoPlayer.prepare()
        // Playback starts once enough is buffered, and the thumbnail is hidden right away.
        exoPlayer.playWhenReady = true
        thumbnail.value = false
    }

    fun stopPlayback() {
        // Pausing keeps the current position, so playback can continue from there.
        exoPlayer.pause()
    }

    fun setPlaybackActive(active: Boolean) {
        playbackActive = active
    }

    /** Shares the video's title and instructor; null when there is no title to share. */
    fun createShareIntent(context: Context, title: String, instructor: String, thumbnail: Drawable?): Intent? =
        title.takeIf { it.isNotBlank() }?.let { ShareIntents.create(context, "$it with $instructor ($videoId)", true) }

    override fun onCleared() {
        // Frees the player; the screen must stop using player() after this.
        exoPlayer.release()
    }
}
