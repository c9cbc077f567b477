/*
 * Binds the What's Hot module: two LiveData on the view model, a title and a list of thumbnail
 * view models, feed the title text and the thumbnail list. Each LiveData has its own observer slot
 * and dirty bit, so a title change rebinds only the title and a list change only the list. A new
 * view model or a full rebind reruns both.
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
import com.weldaza.fma.feature.home.presentation.viewmodel.WhatsHotViewModel;

/** Binds R.layout.view_whats_hot_module. Flags: 0 viewModel.title, 1 viewModel.thumbnails, 2 viewModel, 3 full rebind. */
public class ViewWhatsHotModuleBinding extends WhatsHotModuleBinding {
  private long mDirtyFlags = -1L;

  public ViewWhatsHotModuleBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, null));
  }

  private ViewWhatsHotModuleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Two observed field slots: 0 for the title LiveData and 1 for the thumbnails LiveData.
    super(bindingComponent, root, 2, (TextView) bindings[1], (RecyclerView) bindings[2]);
    ((View) bindings[0]).setTag(null);
    this.titleText.setTag(null);
    this.thumbnailList.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x8 is the full-rebind bit, the highest of the four.
      mDirtyFlags = 0x8L;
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
      setViewModel((WhatsHotViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable WhatsHotViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(14);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slots 0 and 1 map to bits through the shift; for example, a thumbnails change in slot 1 sets
    // 1L << 1 = 0x2.
    if (localFieldId >= 0 && localFieldId < 2 && fieldId == 0) {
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
    WhatsHotViewModel viewModel = mViewModel;
    // 0xd is 0x1 | 0x4 | 0x8: a title change, a new view model or a full rebind. A thumbnails-only
    // change (0x2) skips this block.
    if ((dirtyFlags & 0xdL) != 0) {
      LiveData<String> data0 = viewModel != null ? viewModel.getTitle() : null;
      // Moves the slot 0 observer to the current title LiveData; a null view model registers null
      // and drops it.
      updateLiveDataRegistration(0, data0);
      String value = data0 != null ? data0.getValue() : null;
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, value);
    }
    // 0xe is 0x2 | 0x4 | 0x8, so a title-only change (0x1) leaves the list untouched.
    if ((dirtyFlags & 0xeL) != 0) {
      LiveData<java.util.List<com.weldaza.fma.feature.home.presentation.viewmodel.WhatsHotThumbnailViewModel>> data1 = viewModel != null ? viewModel.getThumbnails() : null;
      // Slot 1 observes the thumbnails LiveData independently of the title in slot 0.
      updateLiveDataRegistration(1, data1);
      java.util.List<com.weldaza.fma.feature.home.presentation.viewmodel.WhatsHotThumbnailViewModel> value = data1 != null ? data1.getValue() : null;
      adapters.ListBindingAdapter.setItems(this.thumbnailList, value);
    }
  }
}
