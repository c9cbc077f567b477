/*
 * Binds the custom message module: a view model's live message state feeds a title and a
 * description text. setViewModel and changes to the observed state each set a dirty bit and
 * request a rebind. executeBindings takes and clears those bits under the lock, then re-reads the
 * state and rewrites both texts, registering the observer on whichever message LiveData is
 * current.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.weldaza.fma.core.domain.HomeModule2;
import com.weldaza.fma.feature.home.presentation.viewmodel.CustomHomeMessageViewModel;

/** Binds the custom message module. Flag 0: viewModel.customMessage, 1: viewModel, 2: full rebind. */
public class ViewCustomMessageModuleBinding extends CustomMessageModuleBinding {
  /**
   * Starts with every bit set; the constructor's invalidateAll then replaces this with only the
   * full-rebind bit 0x4, so the first pass binds everything.
   */
  private long mDirtyFlags = -1L;

  public ViewCustomMessageModuleBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Three slots: the root at 0, and the two text views handed to the base at 1 and 2.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, null));
  }

  private ViewCustomMessageModuleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observed field slot, used by the message LiveData in executeBindings.
    super(bindingComponent, root, 1, (TextView) bindings[1], (TextView) bindings[2]);
    ((View) bindings[0]).setTag(null);
    this.titleText.setTag(null);
    this.descriptionText.setTag(null);
    setRootTag(root);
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
      setViewModel((CustomHomeMessageViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable CustomHomeMessageViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(14);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only a change from slot 0, the message LiveData, is accepted; it sets 0x1, and returning
    // true makes the library request a rebind. Any other change returns false and schedules
    // nothing.
    if (localFieldId == 0 && fieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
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
    CustomHomeMessageViewModel viewModel = mViewModel;
    // 0x7 covers all three bits, so a state change, a new view model or a full rebind each rerun
    // this block; after setViewModel alone the flags are 0x2, and 0x2 & 0x7 is nonzero.
    if ((dirtyFlags & 0x7L) != 0) {
      // A null view model gives a null LiveData; registering null drops the observer on any
      // earlier message, and both texts are set to null, leaving them empty.
      LiveData<HomeModule2.CustomMessageState> message = viewModel != null ? viewModel.getCustomMessage() : null;
      updateLiveDataRegistration(0, message);
      HomeModule2.CustomMessageState state = message != null ? message.getValue() : null;
      TextViewBindingAdapter.setText(this.titleText, state != null ? state.getTitle() : null);
      TextViewBindingAdapter.setText(this.descriptionText, state != null ? state.getDescription() : null);
    }
  }
}
