/*
 * Binds an already inflated LinearLayout-rooted view to its compose view, its frame container and
 * two included sections, each of which gets its own nested binding. There is no inflate method, so
 * callers pass a view to bind. bind checks the children in order and throws, naming the first
 * missing id. A nested bind can also throw, for a view missing inside its own section.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class HomeSectionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final RefreshableListBinding2 refreshSection;

  @NonNull
  public final SectionsListBinding detailsSection;

  @NonNull
  public final FrameLayout container;

  private HomeSectionsBinding(@NonNull LinearLayout rootView, @NonNull ComposeView composeView,
      @NonNull RefreshableListBinding2 refreshSection, @NonNull SectionsListBinding detailsSection,
      @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.refreshSection = refreshSection;
    this.detailsSection = detailsSection;
    this.container = container;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeSectionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131362180;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = 2131362485;
      // Found as a plain View because only its presence is checked here; its children are resolved
      // by RefreshableListBinding2.bind on the next line, which throws its own missing-view
      // exception if one of them is absent.
      View refreshSection = ViewBindings.findChildViewById(rootView, id);
      if (refreshSection == null) {
        break missingId;
      }
      RefreshableListBinding2 binding_refreshSection = RefreshableListBinding2.bind(refreshSection);

      id = 2131362486;
      View detailsSection = ViewBindings.findChildViewById(rootView, id);
      if (detailsSection == null) {
        break missingId;
      }
      // This section must bind successfully before the container is looked up, so a missing child
      // inside it is reported ahead of a missing container.
      SectionsListBinding binding_detailsSection = SectionsListBinding.bind(detailsSection);

      id = 2131363050;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout.
      return new HomeSectionsBinding((LinearLayout) rootView, composeView, binding_refreshSection,
          binding_detailsSection, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
