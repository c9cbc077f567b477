/*
 * Binds the upcoming classes module: the view model's live list of per-class view models goes to
 * ListBindingAdapter.setItems with the list view, and a tap on the see-all text calls the view
 * model's onSeeAllClick. setViewModel and list changes set dirty bits and request a rebind.
 * executeBindings takes and clears the bits, re-reads the list, and attaches the see-all listener
 * on the full pass only.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import callback.BindingClickListener;
import com.weldaza.fma.feature.home.presentation.viewmodel.UpcomingClassesViewModel;
import databinding.UpcomingClassesModuleBinding;

/** Binds R.layout.view_upcoming_classes_module. Flags: 0 viewModel.classes, 1 viewModel, 2 full rebind. */
public class ViewUpcomingClassesModuleBinding extends UpcomingClassesModuleBinding implements BindingClickListener.ClickHandler {
  private long mDirtyFlags = -1L;
  /**
   * Built once in the constructor; it reads the current view model at tap time, so it stays valid
   * across setViewModel calls.
   */
  private final View.OnClickListener mCallback1;

  public ViewUpcomingClassesModuleBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, null));
  }

  private ViewUpcomingClassesModuleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observed field slot, for the classes LiveData.
    super(bindingComponent, root, 1, (TextView) bindings[1], (RecyclerView) bindings[2], (TextView) bindings[3]);
    ((View) bindings[0]).setTag(null);
    this.titleText.setTag(null);
    this.classesList.setTag(null);
    this.seeAllText.setTag(null);
    setRootTag(root);
    mCallback1 = new BindingClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x4L;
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
    if (14 == variableId) {
      setViewModel((UpcomingClassesViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable UpcomingClassesViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(14);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only slot 0 is in range; its change sets 0x1, and returning true has the library request a
    // rebind.
    if (localFieldId >= 0 && localFieldId < 1 && fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 1L << localFieldId;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    UpcomingClassesViewModel viewModel = mViewModel;
    // Any of the three bits re-reads the list; a null view model, or a LiveData with no value yet,
    // passes null to setItems.
    if ((dirtyFlags & 0x7L) != 0) {
      LiveData<java.util.List<com.weldaza.fma.feature.home.presentation.viewmodel.UpcomingClassViewModel>> data0 = viewModel != null ? viewModel.getClasses() : null;
      // Moves the slot 0 observer to the current classes LiveData, so lists from an earlier view
      // model stop triggering rebinds.
      updateLiveDataRegistration(0, data0);
      java.util.List<com.weldaza.fma.feature.home.presentation.viewmodel.UpcomingClassViewModel> value = data0 != null ? data0.getValue() : null;
      adapters.ListBindingAdapter.setItems(this.classesList, value);
    }
    if ((dirtyFlags & 0x4L) != 0) {
      // Attached only on the full-rebind pass, because the callback never changes.
      this.seeAllText.setOnClickListener(mCallback1);
    }
  }

  @Override
  public final void onClick(int sourceId, View callbackArg_0) {
    UpcomingClassesViewModel viewModel = mViewModel;
    // A see-all tap before any view model is set is ignored.
    if (viewModel == null) {
      return;
    }
    switch (sourceId) {
      case 1:
        viewModel.onSeeAllClick();
        break;
    }
  }
}
