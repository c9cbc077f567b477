/*
 * Maps this app's data-bound layouts to their binding classes and back again, in the shape the
 * AndroidX DataBinderMapper contract expects. A layout resource id is first turned into a small
 * local number through INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder then switches on that number,
 * checks the root view's tag string and constructs the matching binding. getLayoutId runs the
 * reverse path, from a tag string to a layout resource id, through InnerLayoutIdLookup, and
 * convertBrIdToString turns a bindable-property number into its name through InnerBrLookup. All
 * tables are static, filled once and only read afterwards; the local-number table, the tag map and
 * the switch must list the same layouts with the same tag strings.
 */
package com.weldaza.fma;

import app.binding.ItemUserBinding;
import app.binding.FragmentClassDetailBinding;
import app.binding.ViewCheckoutUserBinding;
import app.binding.ViewUserSelectionPopupBinding;
import app.binding.ViewClassDescriptionBinding;
import app.binding.ViewVideoThumbnailBinding;
import app.binding.FragmentHomeBinding;
import app.binding.ViewClassHeaderBinding;
import app.binding.ViewWhatsHotModuleBinding;
import app.binding.ViewClassHeaderV2Binding;
import app.binding.ViewWhatsHotThumbnailBinding;
import app.binding.ViewClassLocationBinding;
import app.binding.ViewClassSpotReservationBinding;
import app.binding.ViewClassStaffAndAssistantsBinding;
import app.binding.ViewClassStaffBinding;
import app.binding.ViewClassStaffV2Binding;
import app.binding.ViewClassUserBinding;
import app.binding.ViewCustomChartMarkerBinding;
import app.binding.ViewCustomMessageModuleBinding;
import app.binding.FragmentScheduleEnrollmentDetailBinding;
import app.binding.FragmentStaffDetailBinding;
import app.binding.ViewFragmentHomeShimmerBinding;
import app.binding.ViewHomeMilestonesModuleBinding;
import app.binding.FamilyAccountsBindingImpl;
import app.binding.LastVisitItemBindingImpl;
import app.binding.ReplaceableTextBinding;
import app.binding.NewVideosBindingImpl;
import app.binding.NextVisitBinding2;
import app.binding.HomeFragmentBindingImpl;
import app.binding.DialogBookingConfirmedBinding;
import app.binding.LoadingOverlayDataBinding;
import app.binding.ViewPerformanceMetricsLineChartBinding;
import app.binding.ViewPerformanceMetricsSummaryBarBinding;
import app.binding.ViewPerformanceMetricsSummaryItemBinding;
import app.binding.DialogReviewDetailBinding;
import app.binding.ReviewHeaderBinding;
import app.binding.ViewUpcomingClassBinding;
import app.binding.EmptyScreenLayoutBinding;
import app.binding.ViewUpcomingClassesModuleBinding;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The class holds no instance fields, and every answer comes from static tables, so separate
 * instances behave identically.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers run from 1 to 39 with no gaps, one per layout. 0 is left free because
   * SparseIntArray.get returns 0 for a missing key, and getDataBinder reads 0 as "not a layout of
   * this module". A new layout needs four things: a fresh number above 39, an entry in the static
   * block below, a tag in InnerLayoutIdLookup and a case in the switch.
   */
  private static final int LAYOUT_DIALOGBOOKINGCONFIRMED = 1;

  private static final int LAYOUT_DIALOGREVIEWDETAIL = 2;

  private static final int LAYOUT_EMPTYSCREENLAYOUT = 3;

  private static final int LAYOUT_FRAGMENTCLASSDETAIL = 4;

  private static final int LAYOUT_FRAGMENTHOME = 5;

  private static final int LAYOUT_FRAGMENTSCHEDULEENROLLMENTDETAIL = 6;

  private static final int LAYOUT_FRAGMENTSTAFFDETAIL = 7;

  private static final int LAYOUT_FRAGMENTUSERSELECTION = 8;

  private static final int LAYOUT_LOADINGOVERLAYDATA = 9;

  private static final int LAYOUT_REVIEWHEADER = 10;

  private static final int LAYOUT_VIEWCHECKOUTUSER = 11;

  private static final int LAYOUT_VIEWCLASSDESCRIPTION = 12;

  private static final int LAYOUT_VIEWCLASSHEADER = 13;

  private static final int LAYOUT_VIEWCLASSHEADERV2 = 14;

  private static final int LAYOUT_VIEWCLASSLOCATION = 15;

  private static final int LAYOUT_VIEWCLASSSPOTRESERVATION = 16;

  private static final int LAYOUT_VIEWCLASSSTAFF = 17;

  private static final int LAYOUT_VIEWCLASSSTAFFANDASSISTANTS = 18;

  private static final int LAYOUT_VIEWCLASSSTAFFV2 = 19;

  private static final int LAYOUT_VIEWCLASSUSER = 20;

  private static final int LAYOUT_VIEWCUSTOMCHARTMARKER = 21;

  private static final int LAYOUT_VIEWCUSTOMMESSAGEMODULE = 22;

  private static final int LAYOUT_VIEWFRAGMENTHOMESHIMMER = 23;

  private static final int LAYOUT_VIEWHOMEMILESTONESMODULE = 24;

  /**
   * From here on, several layouts are served by binding classes whose names differ from the layout
   * name: LastVisitItemBindingImpl, ReplaceableTextBinding, NewVideosBindingImpl,
   * NextVisitBinding2, HomeFragmentBindingImpl and ItemUserBinding. The switch below, not the
   * constant or layout name, decides which class a layout gets.
   */
  private static final int LAYOUT_VIEWLASTVISITMODULE = 25;

  private static final int LAYOUT_VIEWMORETEXTVIEW = 26;

  private static final int LAYOUT_VIEWNEWVIDEOSMODULE = 27;

  private static final int LAYOUT_VIEWNEXTVISITMODULE = 28;

  private static final int LAYOUT_VIEWNOUPCOMINGVISITMODULE = 29;

  private static final int LAYOUT_VIEWPERFORMANCEMETRICSLINECHART = 30;

  private static final int LAYOUT_VIEWPERFORMANCEMETRICSSUMMARYBAR = 31;

  private static final int LAYOUT_VIEWPERFORMANCEMETRICSSUMMARYITEM = 32;

  private static final int LAYOUT_VIEWUPCOMINGCLASS = 33;

  private static final int LAYOUT_VIEWUPCOMINGCLASSESMODULE = 34;

  private static final int LAYOUT_VIEWUSERITEM = 35;

  private static final int LAYOUT_VIEWUSERSELECTIONPOPUP = 36;

  private static final int LAYOUT_VIEWVIDEOTHUMBNAIL = 37;

  private static final int LAYOUT_VIEWWHATSHOTMODULE = 38;

  private static final int LAYOUT_VIEWWHATSHOTTHUMBNAIL = 39;

  /**
   * Keyed by the R.layout resource id from this package and valued by the local number above. The
   * initial capacity of 39 equals the number of entries put in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(39);

  static {
    // Runs once when the class is loaded, before any method can read the table. Each layout
    // resource id appears once; a repeated put would overwrite the earlier local number and send
    // that layout to the wrong case.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_booking_confirmed, LAYOUT_DIALOGBOOKINGCONFIRMED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_review_detail, LAYOUT_DIALOGREVIEWDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.empty_screen_layout, LAYOUT_EMPTYSCREENLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_class_detail, LAYOUT_FRAGMENTCLASSDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home, LAYOUT_FRAGMENTHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_schedule_enrollment_detail, LAYOUT_FRAGMENTSCHEDULEENROLLMENTDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_staff_detail, LAYOUT_FRAGMENTSTAFFDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_user_selection, LAYOUT_FRAGMENTUSERSELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.loading_overlay_data, LAYOUT_LOADINGOVERLAYDATA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.review_header, LAYOUT_REVIEWHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_checkout_user, LAYOUT_VIEWCHECKOUTUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_class_description, LAYOUT_VIEWCLASSDESCRIPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_class_header, LAYOUT_VIEWCLASSHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_class_header_v2, LAYOUT_VIEWCLASSHEADERV2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_class_location, LAYOUT_VIEWCLASSLOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_class_spot_reservation, LAYOUT_VIEWCLASSSPOTRESERVATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_class_staff, LAYOUT_VIEWCLASSSTAFF);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_class_staff_and_assistants, LAYOUT_VIEWCLASSSTAFFANDASSISTANTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_class_staff_v2, LAYOUT_VIEWCLASSSTAFFV2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_class_user, LAYOUT_VIEWCLASSUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_custom_chart_marker, LAYOUT_VIEWCUSTOMCHARTMARKER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_custom_message_module, LAYOUT_VIEWCUSTOMMESSAGEMODULE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_fragment_home_shimmer, LAYOUT_VIEWFRAGMENTHOMESHIMMER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_home_milestones_module, LAYOUT_VIEWHOMEMILESTONESMODULE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_last_visit_module, LAYOUT_VIEWLASTVISITMODULE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_more_text_view, LAYOUT_VIEWMORETEXTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_new_videos_module, LAYOUT_VIEWNEWVIDEOSMODULE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_next_visit_module, LAYOUT_VIEWNEXTVISITMODULE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_no_upcoming_visit_module, LAYOUT_VIEWNOUPCOMINGVISITMODULE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_performance_metrics_line_chart, LAYOUT_VIEWPERFORMANCEMETRICSLINECHART);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_performance_metrics_summary_bar, LAYOUT_VIEWPERFORMANCEMETRICSSUMMARYBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_performance_metrics_summary_item, LAYOUT_VIEWPERFORMANCEMETRICSSUMMARYITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_upcoming_class, LAYOUT_VIEWUPCOMINGCLASS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_upcoming_classes_module, LAYOUT_VIEWUPCOMINGCLASSESMODULE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_user_item, LAYOUT_VIEWUSERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_user_selection_popup, LAYOUT_VIEWUSERSELECTIONPOPUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_video_thumbnail, LAYOUT_VIEWVIDEOTHUMBNAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_whats_hot_module, LAYOUT_VIEWWHATSHOTMODULE);
    // Last of the 39 entries. A layout id not put in this table makes getDataBinder return null
    // for it rather than throw.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_whats_hot_thumbnail, LAYOUT_VIEWWHATSHOTTHUMBNAIL);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    // Both dependency classes are written fully qualified because they share this class's simple
    // name, DataBinderMapperImpl, and an import would clash with it.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.mindbodyonline.android.pas.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unlisted layoutId comes back as 0 from the sparse array, which fails the positive test
    // below.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Unknown layouts return null before the view is touched, so a null view causes a
    // NullPointerException only for layouts listed here.
    if(localizedLayoutId > 0) {
      // The tag is read once and shared by every case; this class only reads the tag and never
      // sets it.
      final Object tag = view.getTag();
      if(tag == null) {
        // A missing tag gets a plain RuntimeException. A tag that is present but wrong gets the
        // IllegalArgumentException thrown inside the matching case.
        throw new RuntimeException("view must have a tag");
      }
      // All 39 local numbers have a case, and each case either returns or throws, so no case falls
      // through into the next.
      switch(localizedLayoutId) {
        case  LAYOUT_DIALOGBOOKINGCONFIRMED: {
          // equals is called on the literal, so a tag that is not a String fails the match and
          // reaches the throw, with its toString in the message. The "_0" suffix is part of the
          // expected tag; a view tagged "layout/dialog_booking_confirmed_1", for instance, is
          // rejected.
          if ("layout/dialog_booking_confirmed_0".equals(tag)) {
            // The component and root view go straight to the binding's constructor; this class
            // keeps no reference to either.
            return new DialogBookingConfirmedBinding(component, view);
          }
          // The received tag is appended so the exception shows which tag the view actually
          // carried.
          throw new IllegalArgumentException("The tag for dialog_booking_confirmed is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGREVIEWDETAIL: {
          if ("layout/dialog_review_detail_0".equals(tag)) {
            return new DialogReviewDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_review_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_EMPTYSCREENLAYOUT: {
          if ("layout/empty_screen_layout_0".equals(tag)) {
            return new EmptyScreenLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for empty_screen_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCLASSDETAIL: {
          if ("layout/fragment_class_detail_0".equals(tag)) {
            return new FragmentClassDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_class_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOME: {
          if ("layout/fragment_home_0".equals(tag)) {
            return new FragmentHomeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSCHEDULEENROLLMENTDETAIL: {
          if ("layout/fragment_schedule_enrollment_detail_0".equals(tag)) {
            return new FragmentScheduleEnrollmentDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_schedule_enrollment_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTAFFDETAIL: {
          if ("layout/fragment_staff_detail_0".equals(tag)) {
            return new FragmentStaffDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_staff_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTUSERSELECTION: {
          if ("layout/fragment_user_selection_0".equals(tag)) {
            // The fragment_user_selection layout yields FamilyAccountsBindingImpl here. The
            // binding type is fixed by this line, not by the layout or constant name, so callers
            // casting the result must expect this class.
            return new FamilyAccountsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_user_selection is invalid. Received: " + tag);
        }
        case  LAYOUT_LOADINGOVERLAYDATA: {
          if ("layout/loading_overlay_data_0".equals(tag)) {
            return new LoadingOverlayDataBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for loading_overlay_data is invalid. Received: " + tag);
        }
        case  LAYOUT_REVIEWHEADER: {
          if ("layout/review_header_0".equals(tag)) {
            return new ReviewHeaderBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for review_header is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWCHECKOUTUSER: {
          if ("layout/view_checkout_user_0".equals(tag)) {
            return new ViewCheckoutUserBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_checkout_user is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWCLASSDESCRIPTION: {
          if ("layout/view_class_description_0".equals(tag)) {
            return new ViewClassDescriptionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_class_description is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWCLASSHEADER: {
          if ("layout/view_class_header_0".equals(tag)) {
            return new ViewClassHeaderBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_class_header is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWCLASSHEADERV2: {
          if ("layout/view_class_header_v2_0".equals(tag)) {
            return new ViewClassHeaderV2Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_class_header_v2 is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWCLASSLOCATION: {
          if ("layout/view_class_location_0".equals(tag)) {
            return new ViewClassLocationBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_class_location is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWCLASSSPOTRESERVATION: {
          if ("layout/view_class_spot_reservation_0".equals(tag)) {
            return new ViewClassSpotReservationBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_class_spot_reservation is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWCLASSSTAFF: {
          if ("layout/view_class_staff_0".equals(tag)) {
            return new ViewClassStaffBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_class_staff is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWCLASSSTAFFANDASSISTANTS: {
          if ("layout/view_class_staff_and_assistants_0".equals(tag)) {
            return new ViewClassStaffAndAssistantsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_class_staff_and_assistants is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWCLASSSTAFFV2: {
          if ("layout/view_class_staff_v2_0".equals(tag)) {
            return new ViewClassStaffV2Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_class_staff_v2 is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWCLASSUSER: {
          if ("layout/view_class_user_0".equals(tag)) {
            return new ViewClassUserBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_class_user is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWCUSTOMCHARTMARKER: {
          if ("layout/view_custom_chart_marker_0".equals(tag)) {
            return new ViewCustomChartMarkerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_custom_chart_marker is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWCUSTOMMESSAGEMODULE: {
          if ("layout/view_custom_message_module_0".equals(tag)) {
            return new ViewCustomMessageModuleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_custom_message_module is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWFRAGMENTHOMESHIMMER: {
          if ("layout/view_fragment_home_shimmer_0".equals(tag)) {
            return new ViewFragmentHomeShimmerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_fragment_home_shimmer is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWHOMEMILESTONESMODULE: {
          if ("layout/view_home_milestones_module_0".equals(tag)) {
            return new ViewHomeMilestonesModuleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_home_milestones_module is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWLASTVISITMODULE: {
          if ("layout/view_last_visit_module_0".equals(tag)) {
            return new LastVisitItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_last_visit_module is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWMORETEXTVIEW: {
          if ("layout/view_more_text_view_0".equals(tag)) {
            return new ReplaceableTextBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_more_text_view is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWNEWVIDEOSMODULE: {
          if ("layout/view_new_videos_module_0".equals(tag)) {
            return new NewVideosBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_new_videos_module is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWNEXTVISITMODULE: {
          if ("layout/view_next_visit_module_0".equals(tag)) {
            return new NextVisitBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for view_next_visit_module is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWNOUPCOMINGVISITMODULE: {
          if ("layout/view_no_upcoming_visit_module_0".equals(tag)) {
            // view_no_upcoming_visit_module is bound by HomeFragmentBindingImpl, a class whose
            // name does not follow the layout. A cast to a name-derived type would fail here.
            return new HomeFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_no_upcoming_visit_module is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWPERFORMANCEMETRICSLINECHART: {
          if ("layout/view_performance_metrics_line_chart_0".equals(tag)) {
            return new ViewPerformanceMetricsLineChartBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_performance_metrics_line_chart is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWPERFORMANCEMETRICSSUMMARYBAR: {
          if ("layout/view_performance_metrics_summary_bar_0".equals(tag)) {
            return new ViewPerformanceMetricsSummaryBarBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_performance_metrics_summary_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWPERFORMANCEMETRICSSUMMARYITEM: {
          if ("layout/view_performance_metrics_summary_item_0".equals(tag)) {
            return new ViewPerformanceMetricsSummaryItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_performance_metrics_summary_item is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWUPCOMINGCLASS: {
          if ("layout/view_upcoming_class_0".equals(tag)) {
            return new ViewUpcomingClassBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_upcoming_class is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWUPCOMINGCLASSESMODULE: {
          if ("layout/view_upcoming_classes_module_0".equals(tag)) {
            return new ViewUpcomingClassesModuleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_upcoming_classes_module is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWUSERITEM: {
          if ("layout/view_user_item_0".equals(tag)) {
            return new ItemUserBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_user_item is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWUSERSELECTIONPOPUP: {
          if ("layout/view_user_selection_popup_0".equals(tag)) {
            return new ViewUserSelectionPopupBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_user_selection_popup is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWVIDEOTHUMBNAIL: {
          if ("layout/view_video_thumbnail_0".equals(tag)) {
            return new ViewVideoThumbnailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_video_thumbnail is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWWHATSHOTMODULE: {
          if ("layout/view_whats_hot_module_0".equals(tag)) {
            return new ViewWhatsHotModuleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_whats_hot_module is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWWHATSHOTTHUMBNAIL: {
          if ("layout/view_whats_hot_thumbnail_0".equals(tag)) {
            return new ViewWhatsHotThumbnailBinding(component, view);
          }
          // Like every case, this one is a tag test that returns plus an unconditional throw.
          throw new IllegalArgumentException("The tag for view_whats_hot_thumbnail is invalid. Received: " + tag);
        }
      }
    }
    // Reached for any layoutId not in INTERNAL_LAYOUT_ID_LOOKUP. A null result marks the layout as
    // not owned by this mapper.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same lookup as the single-view form, with 0 again meaning the layout is not listed.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is read; when the layout is known, a null first element throws a
      // NullPointerException here.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Returning early keeps a null tag away from the map. The result, 0, is the same value used
    // for an unknown tag.
    if (tag == null) {
      return 0;
    }
    // The first access to InnerLayoutIdLookup.sKeys loads that nested class and fills its map. The
    // 39 puts therefore happen on the first call here, not when this outer class loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The Integer is unboxed only when non-null. A missing key gives 0, matching the "not listed"
    // value used by the rest of the class.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // As with the layout map, InnerBrLookup is loaded and filled on the first call to this method.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Declared as a nested class so the table is built lazily, on first use by convertBrIdToString,
   * rather than when the mapper loads.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 16 equals the number of entries put below, numbered 0 to 15 with no gaps.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(16);

    static {
      // 0 maps to "_all". Numbers 1 to 15 hold the other property names in alphabetical order, one
      // name per number.
      sKeys.put(0, "_all");
      sKeys.put(1, "classDetail");
      sKeys.put(2, "enrollmentViewModel");
      sKeys.put(3, "error");
      sKeys.put(4, "header");
      sKeys.put(5, "isUserLocked");
      sKeys.put(6, "loading");
      sKeys.put(7, "location");
      sKeys.put(8, "roomLayoutDescription");
      sKeys.put(9, "roomLayoutName");
      sKeys.put(10, "text");
      sKeys.put(11, "title");
      sKeys.put(12, "user");
      sKeys.put(13, "userViewModel");
      sKeys.put(14, "viewModel");
      // Last entry; 15 is the highest number that yields a name.
      sKeys.put(15, "viewState");
    }
  }

  /**
   * Maps each root tag string to its layout resource id for getLayoutId. It inverts the tag tests
   * in getDataBinder and must use exactly the same strings; otherwise a tag accepted there would
   * yield 0 here.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Keys are tag strings and values are R.layout ids; each layout contributes one key, and every
     * key ends in "_0".
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(39);

    static {
      // Filled on first access. As with INTERNAL_LAYOUT_ID_LOOKUP, a repeated key would overwrite
      // its earlier value, so each tag appears only once.
      sKeys.put("layout/dialog_booking_confirmed_0", R.layout.dialog_booking_confirmed);
      sKeys.put("layout/dialog_review_detail_0", R.layout.dialog_review_detail);
      sKeys.put("layout/empty_screen_layout_0", R.layout.empty_screen_layout);
      sKeys.put("layout/fragment_class_detail_0", R.layout.fragment_class_detail);
      sKeys.put("layout/fragment_home_0", R.layout.fragment_home);
      sKeys.put("layout/fragment_schedule_enrollment_detail_0", R.layout.fragment_schedule_enrollment_detail);
      sKeys.put("layout/fragment_staff_detail_0", R.layout.fragment_staff_detail);
      sKeys.put("layout/fragment_user_selection_0", R.layout.fragment_user_selection);
      sKeys.put("layout/loading_overlay_data_0", R.layout.loading_overlay_data);
      sKeys.put("layout/review_header_0", R.layout.review_header);
      sKeys.put("layout/view_checkout_user_0", R.layout.view_checkout_user);
      sKeys.put("layout/view_class_description_0", R.layout.view_class_description);
      sKeys.put("layout/view_class_header_0", R.layout.view_class_header);
      sKeys.put("layout/view_class_header_v2_0", R.layout.view_class_header_v2);
      sKeys.put("layout/view_class_location_0", R.layout.view_class_location);
      sKeys.put("layout/view_class_spot_reservation_0", R.layout.view_class_spot_reservation);
      sKeys.put("layout/view_class_staff_0", R.layout.view_class_staff);
      sKeys.put("layout/view_class_staff_and_assistants_0", R.layout.view_class_staff_and_assistants);
      sKeys.put("layout/view_class_staff_v2_0", R.layout.view_class_staff_v2);
      sKeys.put("layout/view_class_user_0", R.layout.view_class_user);
      sKeys.put("layout/view_custom_chart_marker_0", R.layout.view_custom_chart_marker);
      sKeys.put("layout/view_custom_message_module_0", R.layout.view_custom_message_module);
      sKeys.put("layout/view_fragment_home_shimmer_0", R.layout.view_fragment_home_shimmer);
      sKeys.put("layout/view_home_milestones_module_0", R.layout.view_home_milestones_module);
      sKeys.put("layout/view_last_visit_module_0", R.layout.view_last_visit_module);
      sKeys.put("layout/view_more_text_view_0", R.layout.view_more_text_view);
      sKeys.put("layout/view_new_videos_module_0", R.layout.view_new_videos_module);
      sKeys.put("layout/view_next_visit_module_0", R.layout.view_next_visit_module);
      sKeys.put("layout/view_no_upcoming_visit_module_0", R.layout.view_no_upcoming_visit_module);
      sKeys.put("layout/view_performance_metrics_line_chart_0", R.layout.view_performance_metrics_line_chart);
      sKeys.put("layout/view_performance_metrics_summary_bar_0", R.layout.view_performance_metrics_summary_bar);
      sKeys.put("layout/view_performance_metrics_summary_item_0", R.layout.view_performance_metrics_summary_item);
      sKeys.put("layout/view_upcoming_class_0", R.layout.view_upcoming_class);
      sKeys.put("layout/view_upcoming_classes_module_0", R.layout.view_upcoming_classes_module);
      sKeys.put("layout/view_user_item_0", R.layout.view_user_item);
      sKeys.put("layout/view_user_selection_popup_0", R.layout.view_user_selection_popup);
      sKeys.put("layout/view_video_thumbnail_0", R.layout.view_video_thumbnail);
      sKeys.put("layout/view_whats_hot_module_0", R.layout.view_whats_hot_module);
      // The last of the 39 tags. This map, the local-number table and the switch list the same
      // layouts. A layout added to only some of them resolves in one direction but not the other:
      // a tag found here could name a layout getDataBinder returns null for, or the reverse.
      sKeys.put("layout/view_whats_hot_thumbnail_0", R.layout.view_whats_hot_thumbnail);
    }
  }
}
