/*
 * Abstract data-binding base for the new-videos module layout. It holds the title text, the video
 * list, the see-all text and the bound view model, and leaves setViewModel to a concrete subclass
 * that schedules the rebind. Both inflate overloads go through ViewDataBinding.inflateInternal
 * with the view_new_videos_module layout.
 */
package app.binding;

import com.weldaza.fma.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.weldaza.fma.feature.home.presentation.viewmodel.NewVideosViewModel;

public abstract class NewVideosBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleText;

  @NonNull
  public final RecyclerView videoList;

  @NonNull
  public final TextView seeAllText;

  @Bindable
  protected NewVideosViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks; NewVideosBindingImpl
   * passes 1.
   */
  protected NewVideosBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleText, RecyclerView videoList, TextView seeAllText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.videoList = videoList;
    this.seeAllText = seeAllText;
  }

  public abstract void setViewModel(@Nullable NewVideosViewModel viewModel);

  @Nullable
  public NewVideosViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static NewVideosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component, which is null if none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static NewVideosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast relies on inflateInternal returning the binding class tied to this layout.
    return (NewVideosBinding) ViewDataBinding.inflateInternal(inflater, R.layout.view_new_videos_module, root, attachToRoot, component);
  }
}
