/*
 * Shows the class view model's current staffName as the instructor name; a missing view model or
 * value gives an empty string, so the old name is cleared rather than kept.
 */
package app.binding

import android.view.View
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.databinding.DataBindingComponent
import com.weldaza.fma.R
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassStaffViewModel

/** view_class_staff: the instructor's avatar and name. */
class ViewClassStaffBinding(bindingComponent: DataBindingComponent?, root: View) : ClassSectionBinding(bindingComponent, root) {
    val staffAvatar: ComposeView = view(R.id.staffAvatar)
    val staffName: TextView = view(R.id.staffName)
    var viewModel: ClassStaffViewModel? = null

    override fun bindValues() {
        staffName.text = viewModel?.staffName?.value.orEmpty()
    }
}
