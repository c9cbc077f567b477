/*
 * Binds a performance line chart layout that has no variables: the five child views are located by
 * id once, at construction, and handed to the base, and no expression is ever evaluated. A rebind
 * pass only clears the single full-rebind bit.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.weldaza.fma.R;
import com.weldaza.fma.feature.performancemetrics.presentation.CustomLineChart;
import com.weldaza.fma.feature.performancemetrics.presentation.VerticalTextView;

/** Binds the line chart layout: no variables, its five views found by id (slots 1 to 5). */
public class ViewPerformanceMetricsLineChartBinding extends PerformanceChartBinding {
  /**
   * Maps each child view id to its slot in the array mapBindings returns; the slot numbers must
   * match the casts in the private constructor, or a view is cast to the wrong type.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.lineChartTitle, 1);
    sViewsWithIds.put(R.id.lineChartVerticalText, 2);
    sViewsWithIds.put(R.id.lineChartSubtitle, 3);
    sViewsWithIds.put(R.id.lineChart, 4);
    sViewsWithIds.put(R.id.lineChartFooter, 5);
  }
  private long mDirtyFlags = -1L;

  public ViewPerformanceMetricsLineChartBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Six slots: the root at 0 and the five views mapped above at 1 to 5.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  private ViewPerformanceMetricsLineChartBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (TextView) bindings[1], (VerticalTextView) bindings[2],
        (TextView) bindings[3], (CustomLineChart) bindings[4], (TextView) bindings[5]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // No variable id is accepted, so setting any variable returns false.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
