/*
 * Exposes the summary bar's views through a view binding that is created once over this same root
 * when the object is built.
 */
package app.binding

import android.view.View
import androidx.databinding.DataBindingComponent

/** view_performance_metrics_summary_bar: its views, as the layout's view binding finds them. */
class ViewPerformanceMetricsSummaryBarBinding(bindingComponent: DataBindingComponent?, root: View) : LayoutViewsBinding(bindingComponent, root) {
    val metrics: PerformanceMetricsBinding = PerformanceMetricsBinding.bind(root)
}
