/*
 * Binds a video thumbnail's image, title and duration views, which the concrete subclass passes in
 * along with its setViewModel. bind stores a VideoThumbnailViewModel and binds it at once, and
 * inflate builds the whole binding from view_video_thumbnail.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.weldaza.fma.R;
import com.weldaza.fma.feature.home.presentation.viewmodel.VideoThumbnailViewModel;

/** Data binding base for R.layout.view_video_thumbnail. */
public abstract class VideoThumbnailBinding extends ViewDataBinding {
  @NonNull
  public final ImageView thumbnailImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView durationText;

  @Bindable
  protected VideoThumbnailViewModel mViewModel;

  protected VideoThumbnailBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView thumbnailImage, TextView titleText, TextView durationText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.thumbnailImage = thumbnailImage;
    this.titleText = titleText;
    this.durationText = durationText;
  }

  public abstract void setViewModel(@Nullable VideoThumbnailViewModel viewModel);

  @Nullable
  public VideoThumbnailViewModel getViewModel() {
    return mViewModel;
  }

  /** Shows [viewModel] at once. */
  public void bind(@Nullable VideoThumbnailViewModel viewModel) {
    // A null model goes straight to the subclass's setter; what the views then show is up to that
    // subclass.
    setViewModel(viewModel);
    // Forces the bindings now instead of on the next frame, so the thumbnail shows the new model
    // as soon as bind returns.
    executePendingBindings();
  }

  @NonNull
  public static VideoThumbnailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<VideoThumbnailBinding>inflateInternal(inflater, R.layout.view_video_thumbnail, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
