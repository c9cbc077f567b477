/*
 * Holds a section header's root, already inflated by the layout that includes it; bind does no
 * child lookups, so it succeeds for any view it is given.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for a screen's section header; the including layout binds it through the include's id.
 */
public final class SectionHeaderBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private SectionHeaderBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionHeaderBinding bind(@NonNull View rootView) {
    return new SectionHeaderBinding(rootView);
  }
}
