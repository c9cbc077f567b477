/*
 * Shows the user's ratings as a paged list with pull-to-refresh and loading on scroll. Each resume
 * reads the current site id and reloads from page 0. Scrolling within two items of the end
 * requests the next page. Results are mapped to entities and submitted to the view model's
 * adapter, and a page shorter than PAGE_SIZE ends paging. requestGeneration is bumped on each
 * refresh, so responses from superseded requests are dropped. Edits and deletions made in the
 * review details dialog come back through a fragment result listener registered in onCreate.
 */
package com.weldaza.fma.views.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.FragmentKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.weldaza.fma.R;
import com.weldaza.fma.core.compose.toolbars.TopBarJvmKt;
import com.weldaza.fma.core.domain.ClassDetailsEntity;
import com.weldaza.fma.feature.reviews.ReviewDetailsDialog;
import com.weldaza.fma.views.viewmodels.ReviewsViewModel;
import com.mindbodyonline.contracts.interfaces.TaskCallback;
import com.mindbodyonline.domain.Rating;

import credentials.CredentialsManager;
import drawables.DrawableUtils;
import mapping.Site;
import navigation.NavigationHelperKt;
import app.review.model.ReviewAction;

import java.util.List;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.collections.ArraysKt;

import org.koin.java.KoinJavaComponent;

import api.ApiClient;

public class ReviewsFragment extends BaseFragment {
    /**
     * Example: with 15 items loaded, a last visible index of 13 gives 13 + 2 >= 15, which triggers
     * the next page.
     */
    private static final int THRESHOLD_ITEMS_FROM_END = 2;
    /**
     * A response with fewer items than this marks the end of the list.
     */
    private static final int PAGE_SIZE = 15;
    private final Lazy<ReviewsViewModel> viewModel = KoinJavaComponent.inject(ReviewsViewModel.class);

    private LinearLayoutManager layoutManager;
    protected SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyView;

    /**
     * Zero-based page number sent with the next request.
     */
    private int pageIndex;
    private boolean isLoadingMore;
    private boolean isEndReached;
    /**
     * Each request captures this value; callbacks that carry an older value are ignored.
     */
    private int requestGeneration;

    /**
     * Site id passed to getRatings. It stays 0 until refreshSettings reads a value.
     */
    private int lastSettingsValue;

    private CredentialsManager appSettings;

    private ReviewsViewModel getViewModel() {
        return viewModel.getValue();
    }

    /**
     * Returns Unit so it can serve as the Kotlin callback for submitRatings.
     */
    private Unit updateEmptyState() {
        emptyView.setVisibility(getViewModel().getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE);
        return Unit.INSTANCE;
    }

    private void onRatingsLoaded(boolean isRefresh, Rating[] result) {
        List<ClassDetailsEntity> ratings = ArraysKt.map(result, Site::toEntity);

        // Clears the footer spinner that loadNextPage turned on.
        if (isLoadingMore) {
            getViewModel().getAdapter().setLoadingMore(false);
            isLoadingMore = false;
        }

        getDialogHelper().dismissProgressDialog();
        swipeRefreshLayout.setRefreshing(false);

        // A full page of 15 keeps paging open. When the total is an exact multiple of 15, one
        // extra request returns an empty page, and that closes it.
        if (result.length < PAGE_SIZE) {
            isEndReached = true;
        }

        getViewModel().submitRatings(ratings, isRefresh, this::updateEmptyState);
    }

    private void onRatingsError(VolleyError error) {
        if (isLoadingMore) {
            getViewModel().getAdapter().setLoadingMore(false);
            isLoadingMore = false;
            // Steps back so the next scroll retries the same page instead of skipping it.
            pageIndex--;
        } else {
            // A failed first page or refresh shows the empty view, even if old items are still
            // listed.
            emptyView.setVisibility(View.VISIBLE);
        }
        getDialogHelper().dismissProgressDialog();
        getDialogHelper().showError(error);
        swipeRefreshLayout.setRefreshing(false);
    }

    private void onReviewDetailsResult(String s, Bundle bundle) {
        // The key must match the one the dialog uses for its result bundle. Any other or missing
        // result is ignored.
        ReviewAction result = bundle.getParcelable("review.details.dialog.result");
        if (result instanceof ReviewAction.ReviewDeleted) {
            getViewModel().getAdapter().removeReview(((ReviewAction.ReviewDeleted) result).getVisitId());
        } else if (result instanceof ReviewAction.ReviewUpdate) {
            getViewModel().getAdapter().updateReview(((ReviewAction.ReviewUpdate) result).getRating());
        }
    }

    private Unit navigateBack() {
        NavigationHelperKt.navigateUp(FragmentKt.findNavController(this), getActivity());
        return Unit.INSTANCE;
    }

    private void onRefreshRequested() {
        loadReviews(true);
    }

    /**
     * With no credentials manager, the previous site id is kept.
     */
    private void refreshSettings() {
        if (appSettings != null) {
            int newValue = appSettings.getSiteId();

            if (newValue != lastSettingsValue) {
                lastSettingsValue = newValue;
            }
        }
    }

    private void setupRecyclerView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_container);
        swipeRefreshLayout.setOnRefreshListener(this::onRefreshRequested);

        RecyclerView recyclerView = view.findViewById(android.R.id.list);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        getViewModel().getAdapter().setOnReviewClickListener(new TaskCallback<ClassDetailsEntity>() {
            @Override
            public void onTaskComplete(ClassDetailsEntity classDetailsEntity) {
                FragmentManager fragmentManager = getChildFragmentManager();
                // The tag check stops a second dialog from opening on quick repeat taps. Executing
                // pending transactions makes the tag findable at once.
                if (fragmentManager.findFragmentByTag("ReviewDetailsDialog") == null) {
                    ReviewDetailsDialog.newInstance(classDetailsEntity).show(fragmentManager, "ReviewDetailsDialog");
                    fragmentManager.executePendingTransactions();
                }
            }
        });
        recyclerView.setAdapter(getViewModel().getAdapter());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Both flags stop overlapping requests and stop further requests after the last
                // page.
                if (!isEndReached && !isLoadingMore) {
                    int totalItems = layoutManager.getItemCount();
                    int lastVisible = layoutManager.findLastVisibleItemPosition();
                    if (lastVisible + THRESHOLD_ITEMS_FROM_END >= totalItems) {
                        loadNextPage();
                    }
                }
            }
        });
    }


    protected void loadReviews(boolean isRefresh) {
        // A refresh restarts at page 0, reopens paging and invalidates any request still in
        // flight.
        if (isRefresh) {
            pageIndex = 0;
            isEndReached = false;
            requestGeneration++;
            if (isLoadingMore) {
                getViewModel().getAdapter().setLoadingMore(false);
                isLoadingMore = false;
            }
        }
        final int generation = requestGeneration;

        // The blocking progress dialog appears only when neither the swipe indicator nor the list
        // footer is already showing progress.
        if (!swipeRefreshLayout.isRefreshing() && !isLoadingMore) {
            getDialogHelper().showProgressDialog();
        }

        ApiClient.getInstance().getReviewService().getRatings(
                lastSettingsValue,
                pageIndex,
                PAGE_SIZE,
                result -> {
                    if (generation == requestGeneration) {
                        onRatingsLoaded(isRefresh, result);
                    }
                },
                error -> {
                    if (generation == requestGeneration) {
                        onRatingsError(error);
                    }
                });
    }

    protected void loadNextPage() {
        // The flag is set before loadReviews runs, which keeps the progress dialog hidden and
        // blocks new scroll triggers until the page returns.
        isLoadingMore = true;
        pageIndex++;
        getViewModel().getAdapter().setLoadingMore(true);
        loadReviews(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered on the child manager, because that is where the details dialog is shown.
        getChildFragmentManager().setFragmentResultListener(
                "review.details.dialog.request",
                this,
                this::onReviewDetailsResult);

        appSettings = getFMAApplication().getCredentialsManager();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reviews, container, false);
        setupRecyclerView(view);

        emptyView = view.findViewById(android.R.id.empty);

        Drawable icon = DrawableUtils.getTintedDrawable(view.getContext(), ContextCompat.getColor(view.getContext(), R.color.reviews_empty_icon), R.drawable.ic_reviews_empty);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        swipeRefreshLayout.setRefreshing(false);
        getDialogHelper().dismissProgressDialog();
        // Resets paging, although onResume also starts over with a refresh.
        pageIndex = 0;
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshSettings();
        // Each return to the screen reloads from the first page with a new generation.
        loadReviews(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ComposeView topBar = view.findViewById(R.id.topbar);
        TopBarJvmKt.setTopBarWithActionTextContent(
                topBar,
                getString(R.string.my_reviews),
                this::navigateBack,
                null,
                null
        );
    }
}
