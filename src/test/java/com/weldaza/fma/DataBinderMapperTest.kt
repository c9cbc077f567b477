/*
 * Inflates each of the app's bound layouts through DataBindingUtil and compares the concrete class
 * it returns with the class listed for that layout. One table maps layout ids to expected classes,
 * and every entry is inflated with the same themed inflater. No backend is started; teardown only
 * drains the main looper and stops Koin, so the next test class can start the Application afresh.
 * A bound layout that is not added to the table is never checked here.
 */
package com.weldaza.fma

import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.binding.DialogBookingConfirmedBinding
import app.binding.DialogReviewDetailBinding
import app.binding.EmptyScreenLayoutBinding
import app.binding.FamilyAccountsBindingImpl
import app.binding.FragmentClassDetailBinding
import app.binding.FragmentHomeBinding
import app.binding.FragmentScheduleEnrollmentDetailBinding
import app.binding.FragmentStaffDetailBinding
import app.binding.HomeFragmentBindingImpl
import app.binding.ItemUserBinding
import app.binding.LastVisitItemBindingImpl
import app.binding.LoadingOverlayDataBinding
import app.binding.NewVideosBindingImpl
import app.binding.NextVisitBinding2
import app.binding.ReplaceableTextBinding
import app.binding.ReviewHeaderBinding
import app.binding.ViewCheckoutUserBinding
import app.binding.ViewClassDescriptionBinding
import app.binding.ViewClassHeaderBinding
import app.binding.ViewClassHeaderV2Binding
import app.binding.ViewClassLocationBinding
import app.binding.ViewClassSpotReservationBinding
import app.binding.ViewClassStaffAndAssistantsBinding
import app.binding.ViewClassStaffBinding
import app.binding.ViewClassStaffV2Binding
import app.binding.ViewClassUserBinding
import app.binding.ViewCustomChartMarkerBinding
import app.binding.ViewCustomMessageModuleBinding
import app.binding.ViewFragmentHomeShimmerBinding
import app.binding.ViewHomeMilestonesModuleBinding
import app.binding.ViewPerformanceMetricsLineChartBinding
import app.binding.ViewPerformanceMetricsSummaryBarBinding
import app.binding.ViewPerformanceMetricsSummaryItemBinding
import app.binding.ViewUpcomingClassBinding
import app.binding.ViewUpcomingClassesModuleBinding
import app.binding.ViewUserSelectionPopupBinding
import app.binding.ViewVideoThumbnailBinding
import app.binding.ViewWhatsHotModuleBinding
import app.binding.ViewWhatsHotThumbnailBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The app's binding mapper: each layout it names, inflated through DataBindingUtil, gets the binding the mapper names for it. */
@RunWith(AndroidJUnit4::class)
class DataBinderMapperTest {
    @After
    fun tearDown() {
        // Null skips stopping a backend because none was started, but the looper is still drained
        // and Koin stopped, since the Application start under Robolectric started it.
        stopAppThenBackend(null)
    }

    @Test
    fun eachLayoutGetsItsBinding() {
        // The application context is wrapped in the app's theme, so theme attributes that the
        // layouts reference resolve against that theme while they inflate.
        val inflater = LayoutInflater.from(ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.Theme_Fma))
        // Keys are layout resource ids and values the exact binding classes expected. Because the
        // map is keyed by layout, a layout listed twice would keep only its last class. Some
        // values are Impl classes and some are not; each is matched exactly, as it stands.
        val bindings = mapOf(
            R.layout.dialog_booking_confirmed to DialogBookingConfirmedBinding::class.java,
            R.layout.dialog_review_detail to DialogReviewDetailBinding::class.java,
            R.layout.empty_screen_layout to EmptyScreenLayoutBinding::class.java,
            R.layout.fragment_class_detail to FragmentClassDetailBinding::class.java,
            R.layout.fragment_home to FragmentHomeBinding::class.java,
            R.layout.fragment_schedule_enrollment_detail to FragmentScheduleEnrollmentDetailBinding::class.java,
            R.layout.fragment_staff_detail to FragmentStaffDetailBinding::class.java,
            R.layout.fragment_user_selection to FamilyAccountsBindingImpl::class.java,
            R.layout.loading_overlay_data to LoadingOverlayDataBinding::class.java,
            R.layout.review_header to ReviewHeaderBinding::class.java,
            R.layout.view_checkout_user to ViewCheckoutUserBinding::class.java,
            R.layout.view_class_description to ViewClassDescriptionBinding::class.java,
            R.layout.view_class_header to ViewClassHeaderBinding::class.java,
            R.layout.view_class_header_v2 to ViewClassHeaderV2Binding::class.java,
            R.layout.view_class_location to ViewClassLocationBinding::class.java,
            R.layout.view_class_spot_reservation to ViewClassSpotReservationBinding::class.java,
            R.layout.view_class_staff to ViewClassStaffBinding::class.java,
            R.layout.view_class_staff_and_assistants to ViewClassStaffAndAssistantsBinding::class.java,
            R.layout.view_class_staff_v2 to ViewClassStaffV2Binding::class.java,
            R.layout.view_class_user to ViewClassUserBinding::class.java,
            R.layout.view_custom_chart_marker to ViewCustomChartMarkerBinding::class.java,
            R.layout.view_custom_message_module to ViewCustomMessageModuleBinding::class.java,
            R.layout.view_fragment_home_shimmer to ViewFragmentHomeShimmerBinding::class.java,
            R.layout.view_home_milestones_module to ViewHomeMilestonesModuleBinding::class.java,
            R.layout.view_last_visit_module to LastVisitItemBindingImpl::class.java,
            R.layout.view_more_text_view to ReplaceableTextBinding::class.java,
            R.layout.view_new_videos_module to NewVideosBindingImpl::class.java,
            R.layout.view_next_visit_module to NextVisitBinding2::class.java,
            R.layout.view_no_upcoming_visit_module to HomeFragmentBindingImpl::class.java,
            R.layout.view_performance_metrics_line_chart to ViewPerformanceMetricsLineChartBinding::class.java,
            R.layout.view_performance_metrics_summary_bar to ViewPerformanceMetricsSummaryBarBinding::class.java,
            R.layout.view_performance_metrics_summary_item to ViewPerformanceMetricsSummaryItemBinding::class.java,
            R.layout.view_upcoming_class to ViewUpcomingClassBinding::class.java,
            R.layout.view_upcoming_classes_module to ViewUpcomingClassesModuleBinding::class.java,
            R.layout.view_user_item to ItemUserBinding::class.java,
            R.layout.view_user_selection_popup to ViewUserSelectionPopupBinding::class.java,
            R.layout.view_video_thumbnail to ViewVideoThumbnailBinding::class.java,
            R.layout.view_whats_hot_module to ViewWhatsHotModuleBinding::class.java,
            R.layout.view_whats_hot_thumbnail to ViewWhatsHotThumbnailBinding::class.java,
        )
        // Pairs are checked in map order, and each layout is inflated detached, with no parent.
        // The first mismatch throws and ends the loop, so later layouts go unchecked in that run.
        bindings.forEach { (layout, bindingClass) ->
            val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, layout, null, false)
            // The assertion message is the layout's entry name, for example view_user_item for
            // R.layout.view_user_item, so a failure names the layout rather than a bare id. The
            // classes are compared by equality, so a subclass in place of the expected class also
            // fails.
            assertEquals(inflater.context.resources.getResourceEntryName(layout), bindingClass, binding.javaClass)
        }
    }
}
