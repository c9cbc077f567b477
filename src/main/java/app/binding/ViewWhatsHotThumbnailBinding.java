/*
 * Binds one What's Hot thumbnail: the view model's live item supplies the title and image URL, and
 * a tap anywhere on the root calls the view model's onClick. setViewModel and item changes set
 * dirty bits and request a rebind. executeBindings takes and clears them, rewrites the title,
 * passes the URL to ImageLoader.load, and attaches the listener on the full pass.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import callback.BindingClickListener;
import com.weldaza.fma.feature.home.presentation.viewmodel.WhatsHotThumbnailViewModel;

/** Binds R.layout.view_whats_hot_thumbnail. Flags: 0 viewModel.item, 1 viewModel, 2 full rebind. */
public class ViewWhatsHotThumbnailBinding extends WhatsHotThumbnailBinding implements BindingClickListener.ClickHandler {
  private long mDirtyFlags = -1L;
  /**
   * Built once in the constructor; it reads the current view model only when tapped, so it
   * survives setViewModel.
   */
  private final View.OnClickListener mCallback1;

  public ViewWhatsHotThumbnailBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, null));
  }

  private ViewWhatsHotThumbnailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observed field slot, for the item LiveData.
    super(bindingComponent, root, 1, (ImageView) bindings[1], (TextView) bindings[2]);
    ((View) bindings[0]).setTag(null);
    this.thumbnailImage.setTag(null);
    this.titleText.setTag(null);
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
      setViewModel((WhatsHotThumbnailViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable WhatsHotThumbnailViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(14);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only slot 0 is in range; an item change sets 0x1, and returning true has the library request
    // a rebind.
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
    WhatsHotThumbnailViewModel viewModel = mViewModel;
    // Any of the three bits reruns this block; with no item, the title is set to null and a null
    // URL is passed to ImageLoader.load.
    if ((dirtyFlags & 0x7L) != 0) {
      LiveData<com.weldaza.fma.core.domain.WhatsHotItem> data0 = viewModel != null ? viewModel.getItem() : null;
      // Moves the slot 0 observer to the current item LiveData, so items from an earlier view
      // model no longer trigger rebinds.
      updateLiveDataRegistration(0, data0);
      com.weldaza.fma.core.domain.WhatsHotItem value = data0 != null ? data0.getValue() : null;
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, value != null ? value.getTitle() : null); com.weldaza.fma.imaging.ImageLoader.load(this.thumbnailImage, value != null ? value.getImageUrl() : null, null, null, null, 96);
    }
    // The listener is attached once, on the full-rebind pass, since the callback object never
    // changes.
    if ((dirtyFlags & 0x4L) != 0) {
      getRoot().setOnClickListener(mCallback1);
    }
  }

  @Override
  public final void onClick(int sourceId, View callbackArg_0) {
    WhatsHotThumbnailViewModel viewModel = mViewModel;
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
