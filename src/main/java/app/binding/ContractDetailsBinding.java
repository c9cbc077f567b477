/*
 * Holds direct references to the twelve child views of a contract details layout whose root is a
 * RelativeLayout, so callers can reach them without doing their own lookups. Both inflate
 * overloads inflate the layout and pass it to bind. bind looks up each child by resource id in a
 * fixed order and either builds the binding or throws on the first id it cannot find. Every field
 * is final and is set once in the private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldaza.fma.views.widgets.MiniContractSummaryView;
import com.weldaza.fma.views.widgets.SuccessButton;
import com.weldaza.fma.views.widgets.custom.TotalsRowView;
import com.mindbodyonline.android.views.SimpleExpandableTextView;

public final class ContractDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final SimpleExpandableTextView description;

  @NonNull
  public final TextView title;

  @NonNull
  public final SuccessButton actionButton;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final MiniContractSummaryView summaryView;

  @NonNull
  public final TextView caption;

  @NonNull
  public final TotalsRowView totalsView;

  @NonNull
  public final TextView amount;

  @NonNull
  public final CardView card;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Private so that instances come only from bind, after every child lookup has returned a
   * non-null view.
   */
  private ContractDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull ComposeView composeView, @NonNull SimpleExpandableTextView description,
      @NonNull TextView title, @NonNull SuccessButton actionButton, @NonNull TextView subtitle,
      @NonNull LinearLayout detailsLayout, @NonNull MiniContractSummaryView summaryView,
      @NonNull TextView caption, @NonNull TotalsRowView totalsView, @NonNull TextView amount,
      @NonNull CardView card, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.composeView = composeView;
    this.description = description;
    this.title = title;
    this.actionButton = actionButton;
    this.subtitle = subtitle;
    this.detailsLayout = detailsLayout;
    this.summaryView = summaryView;
    this.caption = caption;
    this.totalsView = totalsView;
    this.amount = amount;
    this.card = card;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContractDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout attributes are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContractDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so the root gets layout params from it, but always false for attaching:
    // LayoutInflater would otherwise return the parent instead of the inflated view, and bind
    // needs the inflated view.
    View root = inflater.inflate(2131558436, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContractDetailsBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; a failed lookup breaks out with id still set, so the
    // exception after the block names exactly the view that was missing.
    int id;
    // The labeled block lets any failed lookup jump straight to the throw below without building
    // the binding.
    missingId: {
      id = 2131362180;
      // Lookups run in this fixed order and stop at the first null. For example, if only the title
      // view is absent, the first two lookups succeed, id is left at 2131362204, and the exception
      // names that resource.
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = 2131362203;
      SimpleExpandableTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = 2131362204;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = 2131362205;
      SuccessButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131362206;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = 2131362208;
      LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = 2131362209;
      MiniContractSummaryView summaryView = ViewBindings.findChildViewById(rootView, id);
      if (summaryView == null) {
        break missingId;
      }

      id = 2131362214;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = 2131362219;
      TotalsRowView totalsView = ViewBindings.findChildViewById(rootView, id);
      if (totalsView == null) {
        break missingId;
      }

      id = 2131362220;
      TextView amount = ViewBindings.findChildViewById(rootView, id);
      if (amount == null) {
        break missingId;
      }

      id = 2131362624;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = 2131363077;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a RelativeLayout; any other root type throws
      // ClassCastException here instead of the missing-view exception.
      return new ContractDetailsBinding((RelativeLayout) rootView, composeView, description, title,
          actionButton, subtitle, detailsLayout, summaryView, caption, totalsView, amount, card,
          scrollView);
    }
    // Reached only through a break; getResourceName turns the failing id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
