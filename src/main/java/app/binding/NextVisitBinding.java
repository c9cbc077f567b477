/*
 * Declares the data-binding holder for the next-visit module layout, exposing its views as final
 * fields alongside a bindable view model. A concrete subclass must supply setViewModel. Callers
 * obtain an instance through inflate, which delegates to ViewDataBinding.inflateInternal with the
 * view_next_visit_module layout and a binding component. The constructor stores the views it is
 * given and fetches the invite button from the root itself.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.weldaza.fma.R;

import com.weldaza.fma.feature.home.presentation.viewmodel.NextVisitViewModel;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

public abstract class NextVisitBinding extends ViewDataBinding {
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView providerText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView arrowImage;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final ComposeView secondComposeView;

  @NonNull
  public final CircularProgressIndicator firstProgress;

  @NonNull
  public final CircularProgressIndicator secondProgress;

  @NonNull
  public final TextView statusText;

  /**
   * Unlike the other views, this is not a constructor argument; the constructor reads it from the
   * root with findViewById.
   */
  @NonNull
  public final ComposeView inviteFriendButton;

  /**
   * Backing field for the bindable viewModel property. Nothing in this class writes it, so
   * getViewModel returns whatever a subclass's setViewModel stored, or null before any set.
   */
  @Bindable
  protected NextVisitViewModel viewModel;

  /**
   * Parameters arrive in a different order from the field declarations and are matched by name,
   * while _localFieldCount goes straight to ViewDataBinding.
   */
  protected NextVisitBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, TextView titleText, ComposeView composeView, Barrier barrier,
      TextView dateText, TextView timeText, MaterialButton actionButton,
      CircularProgressIndicator firstProgress, Button cancelButton,
      CircularProgressIndicator secondProgress, ImageView iconImage, TextView providerText,
      ImageView arrowImage, ComposeView secondComposeView, TextView statusText) {
    // The superclass receives the root and component first; inviteFriendButton is later looked up
    // in this same _root.
    super(_bindingComponent, _root, _localFieldCount);
    this.barrier = barrier;
    this.actionButton = actionButton;
    this.cancelButton = cancelButton;
    this.dateText = dateText;
    this.timeText = timeText;
    this.iconImage = iconImage;
    this.providerText = providerText;
    this.titleText = titleText;
    this.arrowImage = arrowImage;
    this.rootLayout = rootLayout;
    this.composeView = composeView;
    this.secondComposeView = secondComposeView;
    this.firstProgress = firstProgress;
    this.secondProgress = secondProgress;
    this.statusText = statusText;
    this.inviteFriendButton = _root.findViewById(R.id.inviteFriendButton);
  }

  /**
   * Abstract, so each concrete binding decides how a new view model is stored and applied.
   */
  public abstract void setViewModel(@Nullable NextVisitViewModel viewModel);

  @Nullable
  public NextVisitViewModel getViewModel() {
    return viewModel;
  }

  /**
   * Passes DataBindingUtil's default component, so callers that give no component still go through
   * the deprecated four-argument overload.
   */
  @NonNull
  public static NextVisitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Although marked deprecated, every inflate call ends up here; component may be null and is
   * forwarded to inflateInternal together with the layout id.
   */
  @Deprecated
  @NonNull
  public static NextVisitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<NextVisitBinding>inflateInternal(inflater, R.layout.view_next_visit_module, root, attachToRoot, component);
  }
}
