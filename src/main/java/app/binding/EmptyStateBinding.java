/*
 * Wraps an empty-state root that is already inflated so code can hold it as a view binding; bind
 * looks up no child views, so it accepts any view and never fails.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for the empty-state view of a refreshable list; the including layout binds it through the include's id.
 */
public final class EmptyStateBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private EmptyStateBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyStateBinding bind(@NonNull View rootView) {
    return new EmptyStateBinding(rootView);
  }
}
