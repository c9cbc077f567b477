/*
 * Wraps an item root that an including layout already inflated; bind checks no child ids, so any
 * view is accepted and the binding only hands back that root.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for the content item above a refreshable list; the including layout binds it through the include's id.
 */
public final class ItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ItemBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBinding bind(@NonNull View rootView) {
    return new ItemBinding(rootView);
  }
}
