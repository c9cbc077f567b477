/*
 * Binds one upcoming class row. The concrete subclass passes in the name, time, status label and
 * divider views and implements setViewModel. bind stores a model and runs pending bindings at
 * once, so the row shows it before the call returns.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.weldaza.fma.R;
import com.weldaza.fma.feature.home.presentation.viewmodel.UpcomingClassViewModel;

/** Data binding base for R.layout.view_upcoming_class. */
public abstract class UpcomingClassesModuleBinding extends ViewDataBinding {
  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView upcomingClassStatusLabel;

  @NonNull
  public final View divider;

  @Bindable
  protected UpcomingClassViewModel mViewModel;

  protected UpcomingClassesModuleBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView nameText, TextView timeText, TextView upcomingClassStatusLabel, View divider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nameText = nameText;
    this.timeText = timeText;
    this.upcomingClassStatusLabel = upcomingClassStatusLabel;
    this.divider = divider;
  }

  public abstract void setViewModel(@Nullable UpcomingClassViewModel viewModel);

  @Nullable
  public UpcomingClassViewModel getViewModel() {
    return mViewModel;
  }

  /** Shows [viewModel] at once. */
  public void bind(@Nullable UpcomingClassViewModel viewModel) {
    setViewModel(viewModel);
    // Without this call the views would update only on the next frame, so a reused view could
    // briefly show the previous model.
    executePendingBindings();
  }

  @NonNull
  public static UpcomingClassesModuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates view_upcoming_class through the library with the default binding component,
    // attaching it to root only when asked to.
    return ViewDataBinding.<UpcomingClassesModuleBinding>inflateInternal(inflater, R.layout.view_upcoming_class, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
