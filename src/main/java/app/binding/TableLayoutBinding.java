/*
 * Binds a TableLayout-rooted layout containing one TextView. inflate creates the tree from a
 * layout resource and passes its root to bind, which finds the text by id or throws a
 * NullPointerException naming that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TableLayoutBinding implements ViewBinding {
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final TextView textView;

  private TableLayoutBinding(@NonNull TableLayout rootView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TableLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131363337;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root is cast only after the lookup succeeds, so a missing text is reported before a
      // wrong root type.
      return new TableLayoutBinding((TableLayout) rootView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static TableLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TableLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent given, the inflater builds layout params from it without attaching; the
    // separate addView below keeps the layout root, not the parent, as the view bind receives.
    View root = inflater.inflate(2131558458, parent, false);
    if (attachToParent) {
      // attachToParent may only be true together with a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }
}
