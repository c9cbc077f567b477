/*
 * Binds one upcoming class row: the view model's live details supply the name, the view model
 * supplies the time, and a tap on the row calls the view model's onClick. setViewModel and details
 * changes set dirty bits and request a rebind. executeBindings takes and clears the bits, rewrites
 * both texts, and attaches the row's click listener on the full pass only.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import callback.BindingClickListener;
import com.weldaza.fma.feature.home.presentation.viewmodel.UpcomingClassViewModel;

/** Binds R.layout.view_upcoming_class. Flags: 0 viewModel.details, 1 viewModel, 2 full rebind. */
public class ViewUpcomingClassBinding extends UpcomingClassesModuleBinding implements BindingClickListener.ClickHandler {
  private long mDirtyFlags = -1L;
  /**
   * Built once in the constructor; it reaches the view model only through onClick, so it keeps
   * working after the view model is replaced.
   */
  private final View.OnClickListener mCallback1;

  public ViewUpcomingClassBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, null));
  }

  private ViewUpcomingClassBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1, (TextView) bindings[1], (TextView) bindings[2], (TextView) bindings[3], (View) bindings[4]);
    ((View) bindings[0]).setTag(null);
    this.nameText.setTag(null);
    this.timeText.setTag(null);
    this.upcomingClassStatusLabel.setTag(null);
    this.divider.setTag(null);
    setRootTag(root);
    // Source id 1 is the one onClick below dispatches to the view model's onClick.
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
      setViewModel((UpcomingClassViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable UpcomingClassViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(14);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only slot 0, the details LiveData, is in range; its change sets 1L << 0 = 0x1, and returning
    // true has the library request a rebind.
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
    UpcomingClassViewModel viewModel = mViewModel;
    // Any of 0x1, 0x2 or 0x4 reruns the texts. The time is a plain getter, not observed, so it is
    // re-read only when some bit triggers a pass. A null view model sets both texts to null.
    if ((dirtyFlags & 0x7L) != 0) {
      LiveData<com.weldaza.fma.core.domain.UpcomingClass> data0 = viewModel != null ? viewModel.getDetails() : null;
      // Registering the current details LiveData in slot 0 moves the observer to it, so updates
      // from an earlier view model's details no longer reach this row.
      updateLiveDataRegistration(0, data0);
      com.weldaza.fma.core.domain.UpcomingClass value = data0 != null ? data0.getValue() : null;
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, value != null ? value.getName() : null); androidx.databinding.adapters.TextViewBindingAdapter.setText(this.timeText, viewModel != null ? viewModel.getTime() : null);
    }
    // Only the full-rebind bit attaches the listener; the callback object never changes, so
    // attaching it once on the first pass is enough.
    if ((dirtyFlags & 0x4L) != 0) {
      getRoot().setOnClickListener(mCallback1);
    }
  }

  @Override
  public final void onClick(int sourceId, View callbackArg_0) {
    UpcomingClassViewModel viewModel = mViewModel;
    // A tap before any view model is set is ignored.
    if (viewModel == null) {
      return;
    }
    switch (sourceId) {
      case 1:
        viewModel.onClick();
        break;
    }
  }
}
