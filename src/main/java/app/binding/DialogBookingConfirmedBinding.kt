package app.binding

import android.view.View
import androidx.databinding.DataBindingComponent

/** dialog_booking_confirmed: its root only; no screen shows it yet (the booking confirmation is a Compose dialog). */
class DialogBookingConfirmedBinding(bindingComponent: DataBindingComponent?, root: View) : LayoutViewsBinding(bindingComponent, root)
