/*
 * Holds the root of one sections-list entry, which the including layout has already inflated;
 * because bind looks up no children, it never throws and keeps only that root.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for one entry of a sections list; the including layout binds it through the include's id.
 */
public final class SectionItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private SectionItemBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionItemBinding bind(@NonNull View rootView) {
    return new SectionItemBinding(rootView);
  }
}
