package app.binding

import android.view.View
import androidx.databinding.DataBindingComponent

/** view_performance_metrics_summary_item: its root only; no screen shows it yet (the summary bar shows its values in its own labels). */
class ViewPerformanceMetricsSummaryItemBinding(bindingComponent: DataBindingComponent?, root: View) : LayoutViewsBinding(bindingComponent, root)
