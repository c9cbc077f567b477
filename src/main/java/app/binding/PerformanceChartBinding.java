/*
 * Abstract data-binding base for a line-chart layout with title, subtitle and footer texts, a
 * VerticalTextView and a CustomLineChart. The inflate methods build the bound object through
 * ViewDataBinding.inflateInternal and cast the result to this type.
 */
package app.binding;

import com.weldaza.fma.R;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.weldaza.fma.feature.performancemetrics.presentation.CustomLineChart;
import com.weldaza.fma.feature.performancemetrics.presentation.VerticalTextView;

public abstract class PerformanceChartBinding extends ViewDataBinding {
  @NonNull
  public final CustomLineChart chart;

  @NonNull
  public final TextView footerView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final VerticalTextView verticalText;

  protected PerformanceChartBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleView, VerticalTextView verticalText, TextView subtitleView,
      CustomLineChart chart, TextView footerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleView = titleView;
    this.verticalText = verticalText;
    this.subtitleView = subtitleView;
    this.chart = chart;
    this.footerView = footerView;
  }

  @NonNull
  public static PerformanceChartBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards the default DataBindingComponent, which is null unless one was set through
    // DataBindingUtil.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PerformanceChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the root gets no layout params from a
    // parent and the caller must add it to a hierarchy.
    return (PerformanceChartBinding) ViewDataBinding.inflateInternal(inflater, R.layout.view_performance_metrics_line_chart, null,
        false, component);
  }
}
