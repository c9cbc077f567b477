/*
 * Declares the abstract data-binding base for the view_last_visit_module layout. It holds typed
 * references to the card's ten views and a bindable LastVisitViewModel, and provides static
 * inflate methods. The concrete subclass LastVisitItemBindingImpl passes the views through the
 * protected constructor in its argument order and implements setViewModel.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.weldaza.fma.R;
import com.weldaza.fma.feature.home.presentation.viewmodel.LastVisitViewModel;

public abstract class LastVisitItemBinding extends ViewDataBinding {

    @Bindable
    protected LastVisitViewModel mViewModel;
    @NonNull
    public final Button actionButton;
    @NonNull
    public final ConstraintLayout cardLayout;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final RatingBar ratingBar;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final TextView messageText;
    @NonNull
    public final ImageView photoImage;
    @NonNull
    public final TextView detailText;
    @NonNull
    public final Button secondaryButton;

    protected LastVisitItemBinding(Object _bindingComponent, View _root, int _localFieldCount, Button actionButton,
            ConstraintLayout cardLayout, TextView titleText, TextView subtitleText, RatingBar ratingBar,
            ImageView iconImage, TextView messageText, ImageView photoImage, TextView detailText,
            Button secondaryButton) {
        // _localFieldCount tells the base class how many observer slots to reserve for LiveData
        // that the layout watches.
        super(_bindingComponent, _root, _localFieldCount);
        this.actionButton = actionButton;
        this.cardLayout = cardLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.ratingBar = ratingBar;
        this.iconImage = iconImage;
        this.messageText = messageText;
        this.photoImage = photoImage;
        this.detailText = detailText;
        this.secondaryButton = secondaryButton;
    }

    /**
     * The implementation shown in LastVisitItemBindingImpl stores the model, marks it dirty and
     * requests a rebind, so views change on the next binding pass rather than immediately.
     */
    public abstract void setViewModel(@Nullable LastVisitViewModel viewModel);

  @Nullable
  public LastVisitViewModel getViewModel() {
    return mViewModel;
  }

    @NonNull
    public static LastVisitItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static LastVisitItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup root, boolean
            attachToRoot, @Nullable Object legacyBindingComponent) {
        // inflateInternal inflates the layout and returns its binding; the cast holds only when
        // that layout maps to a LastVisitItemBinding subclass.
        return (LastVisitItemBinding)ViewDataBinding.inflateInternal(layoutInflater, R.layout.view_last_visit_module, root, attachToRoot, legacyBindingComponent);
    }
}
