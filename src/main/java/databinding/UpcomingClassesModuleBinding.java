/*
 * Base class for the upcoming-classes module's data binding. It holds the title, list and see-all
 * views and the bound view model, while a subclass implements setViewModel. Get an instance
 * through inflate.
 */
package databinding;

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
import com.weldaza.fma.feature.home.presentation.viewmodel.UpcomingClassesViewModel;

/** Data binding base for R.layout.view_upcoming_classes_module. */
public abstract class UpcomingClassesModuleBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleText;

  @NonNull
  public final RecyclerView classesList;

  @NonNull
  public final TextView seeAllText;

  @Bindable
  protected UpcomingClassesViewModel mViewModel;

  /**
   * Stores the views found in the layout; the first three values pass to ViewDataBinding
   * unchanged.
   */
  protected UpcomingClassesModuleBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView titleText, RecyclerView classesList, TextView seeAllText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.classesList = classesList;
    this.seeAllText = seeAllText;
  }

  public abstract void setViewModel(@Nullable UpcomingClassesViewModel viewModel);

  @Nullable
  public UpcomingClassesViewModel getViewModel() {
    // Returns the view model last held in the field, or null before one is set.
    return mViewModel;
  }

  @NonNull
  public static UpcomingClassesModuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Follows LayoutInflater: with attachToRoot the view is added to root; otherwise root only
    // supplies layout parameters.
    return ViewDataBinding.<UpcomingClassesModuleBinding>inflateInternal(inflater, R.layout.view_upcoming_classes_module, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
