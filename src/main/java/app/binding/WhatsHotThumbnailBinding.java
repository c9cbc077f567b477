/*
 * Abstract data-binding base for the what's-hot thumbnail layout. It holds the layout's image and
 * title views, plus the view model that the generated subclass reads when it runs its bindings.
 * Callers get an instance from inflate, then call bind, which sets the view model and flushes
 * pending bindings.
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
import com.weldaza.fma.feature.home.presentation.viewmodel.WhatsHotThumbnailViewModel;

/** Data binding base for R.layout.view_whats_hot_thumbnail. */
public abstract class WhatsHotThumbnailBinding extends ViewDataBinding {
  @NonNull
  public final ImageView thumbnailImage;

  @NonNull
  public final TextView titleText;

  /**
   * The subclass's setViewModel stores the model here and getViewModel returns it; null means no
   * model is bound.
   */
  @Bindable
  protected WhatsHotThumbnailViewModel mViewModel;

  protected WhatsHotThumbnailBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView thumbnailImage, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.thumbnailImage = thumbnailImage;
    this.titleText = titleText;
  }

  public abstract void setViewModel(@Nullable WhatsHotThumbnailViewModel viewModel);

  @Nullable
  public WhatsHotThumbnailViewModel getViewModel() {
    return mViewModel;
  }

  /** Shows [viewModel] at once. */
  public void bind(@Nullable WhatsHotThumbnailViewModel viewModel) {
    setViewModel(viewModel);
    // Without this, new values reach the views only on the next scheduled binding pass instead of
    // before bind returns.
    executePendingBindings();
  }

  @NonNull
  public static WhatsHotThumbnailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<WhatsHotThumbnailBinding>inflateInternal(inflater, R.layout.view_whats_hot_thumbnail, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
