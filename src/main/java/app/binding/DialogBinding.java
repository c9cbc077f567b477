/*
 * Abstract data-binding holder for a dialog with cancel and confirm buttons and a message text. It
 * also has two @Bindable view model slots, which subclasses assign and bind.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.weldaza.fma.feature.book.presentation.viewmodel.BookingConfirmedDialogViewModel;
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel;

public abstract class DialogBinding extends ViewDataBinding {
  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final TextView messageText;

  /**
   * No setter is declared here, so only subclasses can assign this slot or the one below.
   */
  @Bindable
  protected BookingConfirmedDialogViewModel bookingViewModel;

  @Bindable
  protected UserViewModel userViewModel;

  /**
   * Only forwards the binding setup to ViewDataBinding and stores the three views, taking them in
   * the order message text before confirm button.
   */
  protected DialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button cancelButton, TextView messageText, Button confirmButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancelButton;
    this.messageText = messageText;
    this.confirmButton = confirmButton;
  }
}
