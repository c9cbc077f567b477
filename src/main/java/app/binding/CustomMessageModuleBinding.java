/*
 * Base binding for the custom message module layout. It holds the title and description views and
 * the bound view model, and a subclass chosen by the data binding mapper writes the values.
 * inflate is the entry point; attachToRoot works as it does with LayoutInflater.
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
import com.weldaza.fma.feature.home.presentation.viewmodel.CustomHomeMessageViewModel;

/** Data binding base for R.layout.view_custom_message_module: a title and a description. */
public abstract class CustomMessageModuleBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView descriptionText;

  /**
   * getViewModel returns this field, which is null until a subclass sets it.
   */
  @Bindable
  protected CustomHomeMessageViewModel mViewModel;

  protected CustomMessageModuleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleText, TextView descriptionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.descriptionText = descriptionText;
  }

  public abstract void setViewModel(@Nullable CustomHomeMessageViewModel viewModel);

  @Nullable
  public CustomHomeMessageViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static CustomMessageModuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component, so the mapper picks the concrete class for this layout.
    return ViewDataBinding.<CustomMessageModuleBinding>inflateInternal(inflater,
        R.layout.view_custom_message_module, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
