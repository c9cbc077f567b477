/*
 * Binds a layout whose FrameLayout root holds a ProgressBar. bind finds the bar by id, reuses the
 * root as the container field, and throws with the resource name when the bar is absent.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProgressBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ProgressBar progressBar;

  private ProgressBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar progressBar,
      @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.container = container;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131362660;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // container and getRoot refer to the same view; the cast throws ClassCastException if the
      // root is not a FrameLayout.
      FrameLayout container = (FrameLayout) rootView;

      return new ProgressBinding((FrameLayout) rootView, progressBar, container);
    }
    // Only the ProgressBar lookup can break here, so the message always names its id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
