/*
 * Shows the selected gym's video library as one list: a row of the newest videos, then categories
 * loaded page by page. Tapping any video opens the player. The view model resolves the gym id once
 * and both data sources use it. New videos come from a single fetch turned into LiveData.
 * Categories come from a Paging 2 data source that asks for page 1 and then for each page number
 * the previous response named. The fragment joins the two adapters and feeds each from its
 * LiveData.
 */
package com.weldaza.fma.feature.video

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.paging.LivePagedListBuilder
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.weldaza.fma.R
import com.weldaza.fma.core.data.remote.model.VideoData
import com.weldaza.fma.core.data.remote.service.VideoService
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymId
import com.weldaza.fma.feature.video.presentation.VideoPlayerView
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import org.koin.androidx.viewmodel.ext.android.viewModel
import video.Video
import video.VideoCategory
import video.VideoCategoryDetails
import video.VideoCategoryItem

/**
 * Fields are passed by position, so their order must follow Video's constructor.
 */
internal fun VideoData.toVideo() = Video(id, title, instructorName, imageUrl, playbackUrl, durationSeconds, aspectRatio, categoryId)

/** Pages of video categories from the backend (Paging 2 loads them off the main thread). */
internal class VideoCategoriesDataSource(private val service: VideoService, private val gymId: Long) :
    PageKeyedDataSource<Int, VideoCategoryItem>() {
    // Returns the page's items paired with the next page number, blocking the loading thread until
    // the service answers. Any exception gives an empty page and a null key, which ends paging.
    private fun load(page: Int, size: Int) = try {
        runBlocking { service.getCategories(gymId, page, size) }.let { response ->
            response.categories.map { c -> VideoCategoryItem(VideoCategoryDetails(VideoCategory(c.id, c.name)), c.videos.map { it.toVideo() }) } to response.nextPage
        }
    } catch (e: Exception) {
        emptyList<VideoCategoryItem>() to null
    }

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, VideoCategoryItem>) {
        // The first page is always number 1 and no previous key is given, so loadBefore is never
        // asked for a page.
        val (items, next) = load(1, params.requestedLoadSize)
        callback.onResult(items, null, next)
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, VideoCategoryItem>) {
        // params.key is the nextPage value of the previous response.
        val (items, next) = load(params.key, params.requestedLoadSize)
        callback.onResult(items, next)
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, VideoCategoryItem>) {
        callback.onResult(emptyList(), null)
    }
}

/** The video library of the selected location: the newest videos, then every category. */
class VideosViewModel(private val service: VideoService, getSelectedGymId: GetSelectedGymId) : ViewModel() {
    /**
     * Blocks the constructing thread until the selected-gym flow emits a value of zero or more;
     * negative values are skipped.
     */
    private val gymId = runBlocking { getSelectedGymId(Unit).filter { it >= 0 }.first() }
    /**
     * A failed fetch shows as an empty list rather than an error.
     */
    val newVideos: LiveData<List<Video>> = flow { emit(service.getNewVideos(gymId).map { it.toVideo() }) }.catch { emit(emptyList()) }.asLiveData(viewModelScope.coroutineContext)
    /**
     * Each page, the first included, requests two categories without placeholders, so the list
     * grows as pages arrive. The factory makes a fresh data source whenever the list is
     * invalidated.
     */
    internal val categories: LiveData<PagedList<VideoCategoryItem>> = LivePagedListBuilder(
        object : androidx.paging.DataSource.Factory<Int, VideoCategoryItem>() {
            override fun create() = VideoCategoriesDataSource(service, gymId)
        },
        PagedList.Config.Builder().setPageSize(2).setInitialLoadSizeHint(2).setEnablePlaceholders(false).build(),
    ).build()
}

class VideosFragment : Fragment(R.layout.fragment_videos) {
    private val viewModel: VideosViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The tapped video travels to the player as a VideoPlayerView under the "videoPlayerView"
        // argument.
        val play: (Video) -> Unit = {
            findNavController().navigate(R.id.actionVideosToVideoPlayer, bundleOf("videoPlayerView" to VideoPlayerView.from(it)))
        }
        val newVideos = NewVideosCategoryAdapter(play)
        val categories = VideoCategoriesAdapter(null, play)
        view.findViewById<RecyclerView>(R.id.videoCategoryList).adapter = ConcatAdapter(newVideos, categories)
        // The adapter gets a one-item list whose item is all the new videos, shown as one row.
        viewModel.newVideos.observe(viewLifecycleOwner) { newVideos.submitList(listOf(it)) }
        viewModel.categories.observe(viewLifecycleOwner) { categories.submitList(it) }
    }
}
