/*
 * Binds a ConstraintLayout-rooted layout that holds fifteen plain child views and exposes them as
 * final fields. bind looks them up in a fixed order, childView1 through childView15, and the first
 * lookup that returns null aborts the whole bind. That failure raises an exception naming the
 * missing id, so no partly filled binding is ever constructed. The root is kept twice: privately
 * for getRoot and publicly as constraintLayout3.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ConstraintContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View childView1;

  @NonNull
  public final View childView10;

  @NonNull
  public final View childView11;

  @NonNull
  public final View childView12;

  @NonNull
  public final View childView13;

  @NonNull
  public final View childView14;

  @NonNull
  public final View childView15;

  @NonNull
  public final View childView2;

  @NonNull
  public final View childView3;

  @NonNull
  public final View childView4;

  @NonNull
  public final View childView5;

  @NonNull
  public final View childView6;

  @NonNull
  public final View childView7;

  @NonNull
  public final View childView8;

  @NonNull
  public final View childView9;

  @NonNull
  public final ConstraintLayout constraintLayout3;

  /**
   * The arguments are positional, with constraintLayout3 between childView8 and childView9. Every
   * child has the same View type, so swapping two arguments would still compile and silently bind
   * the wrong views; keep this list and the call at the end of bind in step.
   */
  private ConstraintContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull View childView1, @NonNull View childView2, @NonNull View childView3,
      @NonNull View childView4, @NonNull View childView5, @NonNull View childView6,
      @NonNull View childView7, @NonNull View childView8,
      @NonNull ConstraintLayout constraintLayout3, @NonNull View childView9,
      @NonNull View childView10, @NonNull View childView11, @NonNull View childView12,
      @NonNull View childView13, @NonNull View childView14, @NonNull View childView15) {
    this.rootView = rootView;
    this.childView1 = childView1;
    this.childView2 = childView2;
    this.childView3 = childView3;
    this.childView4 = childView4;
    this.childView5 = childView5;
    this.childView6 = childView6;
    this.childView7 = childView7;
    this.childView8 = childView8;
    this.childView9 = childView9;
    this.childView10 = childView10;
    this.childView11 = childView11;
    this.childView12 = childView12;
    this.childView13 = childView13;
    this.childView14 = childView14;
    this.childView15 = childView15;
    this.constraintLayout3 = constraintLayout3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConstraintContentBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the error path below, with id
    // still holding the value just tried. Control can only leave the block normally through its
    // return.
    missingId: {
      id = 2131363113;
      // findChildViewById returns null when nothing under the root carries the id, and that null
      // is what triggers the break.
      View childView1 = ViewBindings.findChildViewById(rootView, id);
      if (childView1 == null) {
        break missingId;
      }

      id = 2131363114;
      View childView2 = ViewBindings.findChildViewById(rootView, id);
      if (childView2 == null) {
        break missingId;
      }

      id = 2131363115;
      View childView3 = ViewBindings.findChildViewById(rootView, id);
      if (childView3 == null) {
        break missingId;
      }

      id = 2131363116;
      View childView4 = ViewBindings.findChildViewById(rootView, id);
      if (childView4 == null) {
        break missingId;
      }

      id = 2131363117;
      View childView5 = ViewBindings.findChildViewById(rootView, id);
      if (childView5 == null) {
        break missingId;
      }

      id = 2131363118;
      View childView6 = ViewBindings.findChildViewById(rootView, id);
      if (childView6 == null) {
        break missingId;
      }

      id = 2131363119;
      View childView7 = ViewBindings.findChildViewById(rootView, id);
      if (childView7 == null) {
        break missingId;
      }

      id = 2131363120;
      View childView8 = ViewBindings.findChildViewById(rootView, id);
      if (childView8 == null) {
        break missingId;
      }

      // This cast runs only after eight lookups succeed. For example, a root lacking childView3
      // fails with the missing-view exception before its type is ever checked.
      ConstraintLayout constraintLayout3 = (ConstraintLayout) rootView;

      id = 2131363128;
      View childView9 = ViewBindings.findChildViewById(rootView, id);
      if (childView9 == null) {
        break missingId;
      }

      id = 2131363129;
      View childView10 = ViewBindings.findChildViewById(rootView, id);
      if (childView10 == null) {
        break missingId;
      }

      id = 2131363130;
      View childView11 = ViewBindings.findChildViewById(rootView, id);
      if (childView11 == null) {
        break missingId;
      }

      id = 2131363131;
      View childView12 = ViewBindings.findChildViewById(rootView, id);
      if (childView12 == null) {
        break missingId;
      }

      id = 2131363132;
      View childView13 = ViewBindings.findChildViewById(rootView, id);
      if (childView13 == null) {
        break missingId;
      }

      id = 2131363133;
      View childView14 = ViewBindings.findChildViewById(rootView, id);
      if (childView14 == null) {
        break missingId;
      }

      id = 2131363134;
      View childView15 = ViewBindings.findChildViewById(rootView, id);
      if (childView15 == null) {
        break missingId;
      }

      // All fifteen children were found non-null by this point, which upholds the @NonNull
      // contract on every field.
      return new ConstraintContentBinding((ConstraintLayout) rootView, childView1, childView2,
          childView3, childView4, childView5, childView6, childView7, childView8,
          constraintLayout3, childView9, childView10, childView11, childView12, childView13,
          childView14, childView15);
    }
    // Example: if the childView10 lookup returns null, id still holds the value assigned just
    // before it, so the message names that view's resource. getResourceName itself throws
    // Resources.NotFoundException for an id with no resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
