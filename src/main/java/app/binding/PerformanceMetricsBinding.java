/*
 * Binds a metrics summary layout made of a bar chart, two ConstraintLayout Groups, a
 * VerticalTextView, an icon and four labels under a ConstraintLayout root. inflate builds the view
 * tree from the layout resource, optionally adds it to a parent, then hands the root to bind. bind
 * finds the nine children by id in a fixed order and stops at the first one missing. It throws a
 * NullPointerException naming that resource, so callers either get every field filled or no
 * binding at all.
 */
package app.binding;

import com.weldaza.fma.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldaza.fma.feature.performancemetrics.presentation.VerticalTextView;
import com.github.mikephil.charting.charts.BarChart;

public final class PerformanceMetricsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BarChart chart;

  @NonNull
  public final Group group;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView labelFour;

  @NonNull
  public final TextView labelOne;

  @NonNull
  public final TextView labelThree;

  @NonNull
  public final TextView labelTwo;

  @NonNull
  public final Group secondaryGroup;

  @NonNull
  public final VerticalTextView verticalText;

  /**
   * The arguments are positional and must follow this order exactly. The two Groups are looked up
   * by id like any other child view.
   */
  private PerformanceMetricsBinding(@NonNull ConstraintLayout rootView, @NonNull BarChart chart,
      @NonNull Group group, @NonNull VerticalTextView verticalText, @NonNull Group secondaryGroup,
      @NonNull ImageView icon, @NonNull TextView labelOne, @NonNull TextView labelTwo,
      @NonNull TextView labelThree, @NonNull TextView labelFour) {
    this.rootView = rootView;
    this.chart = chart;
    this.group = group;
    this.verticalText = verticalText;
    this.secondaryGroup = secondaryGroup;
    this.icon = icon;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PerformanceMetricsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookup order decides which id is reported: if metricsChart and metricsIcon are both
      // absent, only metricsChart is named.
      id = R.id.metricsChart;
      BarChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.metricsGroup;
      Group group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = R.id.metricsVerticalText;
      VerticalTextView verticalText = ViewBindings.findChildViewById(rootView, id);
      if (verticalText == null) {
        break missingId;
      }

      id = R.id.metricsSecondaryGroup;
      Group secondaryGroup = ViewBindings.findChildViewById(rootView, id);
      if (secondaryGroup == null) {
        break missingId;
      }

      id = R.id.metricsIcon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.metricsLabelOne;
      TextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = R.id.metricsLabelTwo;
      TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = R.id.metricsLabelThree;
      TextView labelThree = ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = R.id.metricsLabelFour;
      TextView labelFour = ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      // The root is cast only here, after all nine lookups succeed; a root of another type then
      // throws ClassCastException.
      return new PerformanceMetricsBinding((ConstraintLayout) rootView, chart, group, verticalText,
          secondaryGroup, icon, labelOne, labelTwo, labelThree, labelFour);
    }
    // id still holds the lookup that failed, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static PerformanceMetricsBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates with no parent, so the root's layout_ attributes produce no layout
    // params and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PerformanceMetricsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is given, the inflater uses it to build the root's layout params without
    // attaching. Attaching separately below keeps the layout's own root, rather than the parent,
    // as the view handed to bind.
    View root = inflater.inflate(R.layout.view_performance_metrics_summary_bar, parent, false);
    if (attachToParent) {
      // Attaching calls addView on parent, so attachToParent may only be true with a non-null
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }
}
