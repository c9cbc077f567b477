/*
 * Binds a LinearLayout-rooted view to exactly five section items, each resolved by
 * SectionItemBinding.bind on the view found under its own id. The root also serves as container,
 * so getRoot and container return the same object. bind works through the sections in order from
 * one to five and throws, naming the id, on the first one that is missing. A nested bind may also
 * throw, for a view missing inside a section.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SectionsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final SectionItemBinding sectionOne;

  @NonNull
  public final SectionItemBinding sectionTwo;

  @NonNull
  public final SectionItemBinding sectionThree;

  @NonNull
  public final SectionItemBinding sectionFour;

  @NonNull
  public final SectionItemBinding sectionFive;

  private SectionsListBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull SectionItemBinding sectionOne, @NonNull SectionItemBinding sectionTwo,
      @NonNull SectionItemBinding sectionThree, @NonNull SectionItemBinding sectionFour,
      @NonNull SectionItemBinding sectionFive) {
    this.rootView = rootView;
    this.container = container;
    this.sectionOne = sectionOne;
    this.sectionTwo = sectionTwo;
    this.sectionThree = sectionThree;
    this.sectionFour = sectionFour;
    this.sectionFive = sectionFive;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionsListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Set before any lookup; the cast throws ClassCastException if the root is not a
      // LinearLayout.
      LinearLayout container = (LinearLayout) rootView;

      // The five section ids run consecutively from 2131363123 to 2131363127, in the same order as
      // the fields.
      id = 2131363123;
      View sectionOne = ViewBindings.findChildViewById(rootView, id);
      if (sectionOne == null) {
        break missingId;
      }
      // Each section is fully bound before the next id is checked, so if sections three and five
      // are both missing, the error names the third id.
      SectionItemBinding binding_sectionOne = SectionItemBinding.bind(sectionOne);

      id = 2131363124;
      View sectionTwo = ViewBindings.findChildViewById(rootView, id);
      if (sectionTwo == null) {
        break missingId;
      }
      SectionItemBinding binding_sectionTwo = SectionItemBinding.bind(sectionTwo);

      id = 2131363125;
      View sectionThree = ViewBindings.findChildViewById(rootView, id);
      if (sectionThree == null) {
        break missingId;
      }
      SectionItemBinding binding_sectionThree = SectionItemBinding.bind(sectionThree);

      id = 2131363126;
      View sectionFour = ViewBindings.findChildViewById(rootView, id);
      if (sectionFour == null) {
        break missingId;
      }
      SectionItemBinding binding_sectionFour = SectionItemBinding.bind(sectionFour);

      id = 2131363127;
      View sectionFive = ViewBindings.findChildViewById(rootView, id);
      if (sectionFive == null) {
        break missingId;
      }
      SectionItemBinding binding_sectionFive = SectionItemBinding.bind(sectionFive);

      return new SectionsListBinding((LinearLayout) rootView, container, binding_sectionOne,
          binding_sectionTwo, binding_sectionThree, binding_sectionFour, binding_sectionFive);
    }
    // id still holds the last id tried, the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
