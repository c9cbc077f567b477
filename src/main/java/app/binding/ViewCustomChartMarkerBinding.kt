package app.binding

import android.view.View
import androidx.databinding.DataBindingComponent

/** view_custom_chart_marker: its root only; no screen shows it yet (the heart-rate chart draws no marker). */
class ViewCustomChartMarkerBinding(bindingComponent: DataBindingComponent?, root: View) : LayoutViewsBinding(bindingComponent, root)
