/*
 * Binds a table-row layout with title and value TextViews, exposing the root both through getRoot
 * and as the row field. inflate creates the row and optionally adds it to the given parent. bind
 * then looks up the two texts in order and throws with the resource name of the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TableRowBinding implements ViewBinding {
  @NonNull
  private final TableRow rootView;

  @NonNull
  public final TableRow row;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView valueView;

  private TableRowBinding(@NonNull TableRow rootView, @NonNull TableRow row,
      @NonNull TextView titleView, @NonNull TextView valueView) {
    this.rootView = rootView;
    this.row = row;
    this.titleView = titleView;
    this.valueView = valueView;
  }

  @Override
  @NonNull
  public TableRow getRoot() {
    return rootView;
  }

  @NonNull
  public static TableRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a TableRow fails with
      // ClassCastException even when both texts exist. id is not yet assigned here, but every
      // break comes after an assignment.
      TableRow row = (TableRow) rootView;

      id = 2131362261;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = 2131362558;
      TextView valueView = ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      return new TableRowBinding((TableRow) rootView, row, titleView, valueView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static TableRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent given, the inflater builds the row's layout params from it without attaching,
    // so bind still receives the row itself.
    View root = inflater.inflate(2131558459, parent, false);
    if (attachToParent) {
      // This branch calls addView on parent, so it needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }
}
