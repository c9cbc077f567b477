/*
 * Abstract data binding base for the What's Hot module layout. It holds the title text and the
 * thumbnail list, both fixed at construction, and the current view model. Subclasses set the view
 * model through setViewModel, and getViewModel exposes it. inflate builds whichever concrete
 * binding the library maps to this layout.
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
import androidx.recyclerview.widget.RecyclerView;
import com.weldaza.fma.R;
import com.weldaza.fma.feature.home.presentation.viewmodel.WhatsHotViewModel;

/** Data binding base for R.layout.view_whats_hot_module. */
public abstract class WhatsHotModuleBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleText;

  @NonNull
  public final RecyclerView thumbnailList;

  @Bindable
  protected WhatsHotViewModel mViewModel;

  /**
   * _localFieldCount is the number of observed field slots the subclass uses;
   * ViewWhatsHotModuleBinding passes 2.
   */
  protected WhatsHotModuleBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView titleText, RecyclerView thumbnailList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.thumbnailList = thumbnailList;
  }

  public abstract void setViewModel(@Nullable WhatsHotViewModel viewModel);

  @Nullable
  public WhatsHotViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static WhatsHotModuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<WhatsHotModuleBinding>inflateInternal(inflater, R.layout.view_whats_hot_module, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
