/*
 * Abstract data-binding base for a home module layout, exposing its container, title, subtitle and
 * action button plus a nullable view model slot. Both inflate overloads end in
 * ViewDataBinding.inflateInternal, which creates the concrete binding for the layout; the result
 * is cast to this type. setViewModel is left abstract for that concrete class to store the value
 * and schedule a rebind.
 */
package app.binding;

import com.weldaza.fma.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class HomeFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button actionButton;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * Written by the subclass's setViewModel and returned by getViewModel; it stays null until a
   * view model is set.
   */
  @Bindable
  protected com.weldaza.fma.feature.home.presentation.viewmodel.HomeViewModel mViewModel;

  protected HomeFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout content, TextView title, Button actionButton, TextView subtitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.content = content;
    this.title = title;
    this.actionButton = actionButton;
    this.subtitle = subtitle;
  }

  public abstract void setViewModel(
      @Nullable com.weldaza.fma.feature.home.presentation.viewmodel.HomeViewModel viewModel);

  @Nullable
  public com.weldaza.fma.feature.home.presentation.viewmodel.HomeViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the process-wide default DataBindingComponent, which is null unless one was installed
    // through DataBindingUtil.setDefaultComponent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated layout is added to root, which then must be non-null.
    return (HomeFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.view_no_upcoming_visit_module, root,
        attachToRoot, component);
  }
}
