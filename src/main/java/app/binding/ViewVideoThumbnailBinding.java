/*
 * Binds a video thumbnail card: the view model's live thumbnail state supplies the title and image
 * URL, the view model itself supplies the duration, and a tap on the card calls its onClick. Dirty
 * bits from setViewModel and state changes request a rebind. executeBindings takes and clears
 * them, rewrites both texts, passes the URL to ImageLoader.load, and attaches the click listener
 * on the full pass.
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
import com.weldaza.fma.feature.home.presentation.viewmodel.VideoThumbnailViewModel;

/** Binds R.layout.view_video_thumbnail. Flags: 0 viewModel.thumbnailState, 1 viewModel, 2 full rebind. */
public class ViewVideoThumbnailBinding extends VideoThumbnailBinding implements BindingClickListener.ClickHandler {
  private long mDirtyFlags = -1L;
  /**
   * Built once in the constructor; it looks up the current view model only when tapped.
   */
  private final View.OnClickListener mCallback1;

  public ViewVideoThumbnailBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, null));
  }

  private ViewVideoThumbnailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observed field slot, for the thumbnail state LiveData.
    super(bindingComponent, root, 1, (ImageView) bindings[1], (TextView) bindings[2], (TextView) bindings[3]);
    ((View) bindings[0]).setTag(null);
    this.thumbnailImage.setTag(null);
    this.titleText.setTag(null);
    this.durationText.setTag(null);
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
      setViewModel((VideoThumbnailViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable VideoThumbnailViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(14);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only slot 0 is in range; a state change sets 0x1 and returning true has the library request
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
    VideoThumbnailViewModel viewModel = mViewModel;
    // Any of the three bits reruns this block. The duration is a plain getter, not observed, so a
    // change to it alone shows only after another bit triggers a pass.
    if ((dirtyFlags & 0x7L) != 0) {
      LiveData<com.weldaza.fma.core.domain.VideoThumbnail> data0 = viewModel != null ? viewModel.getThumbnailState() : null;
      // Moves the slot 0 observer to the current state LiveData, dropping the one on any earlier
      // view model's state.
      updateLiveDataRegistration(0, data0);
      com.weldaza.fma.core.domain.VideoThumbnail value = data0 != null ? data0.getValue() : null;
      // With no state, the title is set to null and a null URL goes to ImageLoader.load; the
      // remaining arguments are always the same.
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, value != null ? value.getTitle() : null); androidx.databinding.adapters.TextViewBindingAdapter.setText(this.durationText, viewModel != null ? viewModel.getDuration() : null); com.weldaza.fma.imaging.ImageLoader.load(this.thumbnailImage, value != null ? value.getImageUrl() : null, null, null, null, 96);
    }
    // The listener is attached once, on the full-rebind pass, since the callback object never
    // changes.
    if ((dirtyFlags & 0x4L) != 0) {
      getRoot().setOnClickListener(mCallback1);
    }
  }

  @Override
  public final void onClick(int sourceId, View callbackArg_0) {
    VideoThumbnailViewModel viewModel = mViewModel;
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
