/*
 * Holds the milestones module's Compose view and the MilestoneViewModel that a concrete subclass
 * stores through setViewModel. inflate hands view_home_milestones_module to the data binding
 * library with the default component and returns the binding it creates.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.weldaza.fma.R;
import com.weldaza.fma.feature.milestones.data.MilestoneViewModel;

/** Data binding base for R.layout.view_home_milestones_module. */
public abstract class HomeMilestonesModuleBinding extends ViewDataBinding {
  @NonNull
  public final ComposeView composeView;

  @Bindable
  protected MilestoneViewModel mViewModel;

  protected HomeMilestonesModuleBinding(Object _bindingComponent, View _root, int _localFieldCount, ComposeView composeView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.composeView = composeView;
  }

  public abstract void setViewModel(@Nullable MilestoneViewModel viewModel);

  /**
   * Returns whatever mViewModel holds, which is null when no model has been stored.
   */
  @Nullable
  public MilestoneViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static HomeMilestonesModuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<HomeMilestonesModuleBinding>inflateInternal(inflater, R.layout.view_home_milestones_module, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
