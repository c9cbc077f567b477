/*
 * Binds a screen whose LinearLayout root holds a ComposeView, two frames and three included
 * layouts, each include getting its own binding class. bind looks up all six children in a fixed
 * order. The first missing child makes it throw a NullPointerException naming that id, and a
 * nested bind can throw first for one of its own missing children.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldaza.fma.R;

public final class ScreenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ComposeView composeView;

  /**
   * The nested binding for the listLayout include, built by RefreshableListBinding.bind.
   */
  @NonNull
  public final RefreshableListBinding listBinding;

  @NonNull
  public final SectionHeaderBinding sectionBinding;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final FooterBinding footerBinding;

  @NonNull
  public final FrameLayout bottomFrame;

  private ScreenBinding(@NonNull LinearLayout rootView, @NonNull ComposeView composeView,
      @NonNull RefreshableListBinding listBinding, @NonNull SectionHeaderBinding sectionBinding,
      @NonNull FrameLayout contentFrame, @NonNull FooterBinding footerBinding,
      @NonNull FrameLayout bottomFrame) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.listBinding = listBinding;
    this.sectionBinding = sectionBinding;
    this.contentFrame = contentFrame;
    this.footerBinding = footerBinding;
    this.bottomFrame = bottomFrame;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow field order, and each nested bind runs right after its view is found, so a
    // fault inside the list include shows up before the section is even checked.
    missingId: {
      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = R.id.listLayout;
      View listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }
      RefreshableListBinding listBinding = RefreshableListBinding.bind(listView);

      id = R.id.section;
      View sectionView = ViewBindings.findChildViewById(rootView, id);
      if (sectionView == null) {
        break missingId;
      }
      SectionHeaderBinding sectionBinding = SectionHeaderBinding.bind(sectionView);

      // The svgItems frame is stored as contentFrame, and edges_container later as bottomFrame.
      id = R.id.svgItems;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.footer;
      View footerView = ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }
      FooterBinding footerBinding = FooterBinding.bind(footerView);

      id = R.id.edges_container;
      FrameLayout bottomFrame = ViewBindings.findChildViewById(rootView, id);
      if (bottomFrame == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; any other root type throws ClassCastException rather than
      // the missing-view error.
      return new ScreenBinding((LinearLayout) rootView, composeView, listBinding, sectionBinding,
          contentFrame, footerBinding, bottomFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
