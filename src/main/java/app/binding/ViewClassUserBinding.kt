/*
 * Sets the booking status text from the string resource id that the user view model currently
 * holds.
 */
package app.binding

import android.view.View
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.databinding.DataBindingComponent
import com.weldaza.fma.R
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassUserViewModel

/** view_class_user: the client's booking status and its chip. */
class ViewClassUserBinding(bindingComponent: DataBindingComponent?, root: View) : ClassSectionBinding(bindingComponent, root) {
    val userStatus: TextView = view(R.id.userStatus)
    val statusChip: ComposeView = view(R.id.statusChip)
    var viewModel: ClassUserViewModel? = null

    override fun bindValues() {
        val textRes: Int? = viewModel?.userTextId?.value
        // A null id, including one from a missing view model, leaves the previous status text in
        // place.
        textRes?.let { userStatus.setText(it) }
    }
}
