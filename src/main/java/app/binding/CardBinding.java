/*
 * Wraps a card layout whose root is a ConstraintLayout. It holds the spacer, button, icon and
 * label children in final fields, so callers do not repeat lookups. bind searches for each child
 * by id in a fixed order and stops at the first one that is absent. It then throws an exception
 * that names that view's resource, so a partly bound card is never built. getRoot returns the view
 * that was passed to bind.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView label;

  @NonNull
  public final Space spacer;

  /**
   * The parameter order differs from the field order, so the call at the end of bind must pass its
   * arguments in exactly this sequence.
   */
  private CardBinding(@NonNull ConstraintLayout rootView, @NonNull Space spacer,
      @NonNull Button button, @NonNull ImageView icon, @NonNull ConstraintLayout constraintLayout,
      @NonNull TextView label) {
    this.rootView = rootView;
    this.spacer = spacer;
    this.button = button;
    this.icon = icon;
    this.constraintLayout = constraintLayout;
    this.label = label;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardBinding bind(@NonNull View rootView) {
    // Keeps the id of the lookup in progress, so the error path after a break reports the view
    // that was actually missing.
    int id;
    missingId: {
      id = 2131362064;
      Space spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = 2131362065;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = 2131362067;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // The root also serves as the constraintLayout field. This cast runs only after the first
      // three lookups succeed, so a missing spacer, button or icon is reported before a root of
      // the wrong type could raise ClassCastException.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = 2131362070;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      return new CardBinding((ConstraintLayout) rootView, spacer, button, icon, constraintLayout,
          label);
    }
    // Reached only through a break; getResourceName turns the last id tried into a readable name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
