/*
 * Holds a Compose host view for the home milestones module and accepts a milestone view model, but
 * evaluates no binding expression: with no observed fields, a rebind pass only clears the dirty
 * flags. setViewModel marks 0x1 and requests a rebind, so hasPendingBindings reports true until
 * that pass runs.
 */
package app.binding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import com.weldaza.fma.feature.milestones.data.MilestoneViewModel;

/** Binds R.layout.view_home_milestones_module. Flags: 0 viewModel, 1 full rebind. */
public class ViewHomeMilestonesModuleBinding extends HomeMilestonesModuleBinding {
  private long mDirtyFlags = -1L;

  public ViewHomeMilestonesModuleBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, null));
  }

  private ViewHomeMilestonesModuleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero observed field slots; the Compose view is slot 1 of the two that mapBindings fills,
    // with the root at 0.
    super(bindingComponent, root, 0, (ComposeView) bindings[1]);
    ((View) bindings[0]).setTag(null);
    this.composeView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x2L;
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
      setViewModel((MilestoneViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable MilestoneViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(14);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // With zero observed slots the range check admits no id, so every change returns false and
    // nothing is scheduled.
    if (localFieldId >= 0 && localFieldId < 0 && fieldId == 0) {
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
      // Clearing the flags under the lock is what makes hasPendingBindings report false after the
      // pass.
      mDirtyFlags = 0;
    }
    MilestoneViewModel viewModel = mViewModel;
  }
}
