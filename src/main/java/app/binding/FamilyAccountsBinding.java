/*
 * Gives a screen the user selection layout's Compose view and list, with the view model held here
 * and stored by a subclass's setViewModel. Inflation goes through the data binding library, which
 * returns the concrete subclass for fragment_user_selection.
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
import androidx.recyclerview.widget.RecyclerView;

import com.weldaza.fma.R;
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel;

/**
 * Data binding base for the user selection layout (fragment_user_selection); the callers name it
 * UserSelectionBinding and its list userList.
 */
public abstract class FamilyAccountsBinding extends ViewDataBinding {
  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final RecyclerView recyclerView;

  @Bindable
  protected UserViewModel viewModel;

  protected FamilyAccountsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ComposeView composeView, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.composeView = composeView;
    this.recyclerView = recyclerView;
  }

  public abstract void setViewModel(@Nullable UserViewModel viewModel);

  @Nullable
  public UserViewModel getViewModel() {
    return viewModel;
  }

  /**
   * Returns the same RecyclerView as the recyclerView field; this is only a second name for it.
   */
  @NonNull
  public RecyclerView getUserList() {
    return recyclerView;
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root to its
   * own hierarchy.
   */
  @NonNull
  public static FamilyAccountsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FamilyAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent, so binding adapters come from whatever component is
    // currently set as the default.
    return ViewDataBinding.<FamilyAccountsBinding>inflateInternal(inflater, R.layout.fragment_user_selection, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
