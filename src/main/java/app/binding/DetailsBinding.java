/*
 * Binds a ConstraintLayout-rooted details layout to typed view references in a single pass. bind
 * looks up each child by resource id and wraps the next-visit card in its own ProgressBinding. It
 * then builds a holder whose fields are all final, and getRoot hands back that same root. The
 * fragment container is the only view whose absence stops binding, so every other field may be
 * null, depending on which views the inflated layout contains.
 */
package app.binding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldaza.fma.R;

public final class DetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @Nullable
  public final ComposeView composeView;

  @Nullable
  public final ScrollView scrollView;

  @Nullable
  public final View headerView;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  /**
   * Not a looked-up child: bind passes the root view itself here, so this is the same object as
   * the private root that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Null when no view with the nextVisitCard id is found; otherwise it is a ProgressBinding built
   * from that view.
   */
  @Nullable
  public final ProgressBinding nextVisitCard;

  @Nullable
  public final TextView detailText1;

  @Nullable
  public final TextView detailText2;

  @Nullable
  public final TextView detailText3;

  @Nullable
  public final TextView detailText4;

  private DetailsBinding(@NonNull ConstraintLayout rootLayout, @Nullable ComposeView composeView,
      @Nullable ScrollView scrollView, @Nullable View headerView,
      @NonNull FragmentContainerView fragmentContainer, @NonNull ConstraintLayout contentLayout,
      @Nullable ProgressBinding nextVisitCard, @Nullable TextView detailText1,
      @Nullable TextView detailText2, @Nullable TextView detailText3,
      @Nullable TextView detailText4) {
    this.rootLayout = rootLayout;
    this.composeView = composeView;
    this.scrollView = scrollView;
    this.headerView = headerView;
    this.fragmentContainer = fragmentContainer;
    this.contentLayout = contentLayout;
    this.nextVisitCard = nextVisitCard;
    this.detailText1 = detailText1;
    this.detailText2 = detailText2;
    this.detailText3 = detailText3;
    this.detailText4 = detailText4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * The root is cast to ConstraintLayout only after the fragment container has been found, so a
   * root of another type fails with ClassCastException at that point rather than earlier.
   */
  @NonNull
  public static DetailsBinding bind(@NonNull View rootView) {
    // Only the fragment container is required; the other views are optional in this layout.
    int id;
    // A break skips the return at the end of this block and falls through to the throw below, and
    // id still holds the id of the lookup that failed.
    missingId: {
      id = R.id.composeView;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.detail_scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.detailHeaderView;
      View headerView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      // This is the only break in the block, so a thrown exception always names
      // fragment_container.
      if (fragmentContainer == null) {
        break missingId;
      }

      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.nextVisitCard;
      View nextVisitCard = ViewBindings.findChildViewById(rootView, id);
      ProgressBinding nextVisitCard1;
      // The nested bind is skipped when the card is absent, which leaves the field null instead of
      // handing null to ProgressBinding.bind.
      if (nextVisitCard == null) {
        nextVisitCard1 = null;
      } else {
        nextVisitCard1 = ProgressBinding.bind(nextVisitCard);
      }

      id = R.id.detailText1;
      TextView detailText1 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.detailText2;
      TextView detailText2 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.detailText3;
      TextView detailText3 = ViewBindings.findChildViewById(rootView, id);

      id = R.id.detailText4;
      TextView detailText4 = ViewBindings.findChildViewById(rootView, id);

      return new DetailsBinding((ConstraintLayout) rootView, composeView, scrollView, headerView,
          fragmentContainer, contentLayout, nextVisitCard1, detailText1, detailText2, detailText3,
          detailText4);
    }
    // For example, with no fragment container child, getResourceName returns the full
    // package:type/entry name for fragment_container, and the message ends with it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
