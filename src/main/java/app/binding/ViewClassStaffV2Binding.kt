/*
 * Shows only the first staff model: its name in its colour and its role, where nameColor is a
 * colour resource and role a string resource, both resolved through the root's context.
 */
package app.binding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.weldaza.fma.R
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassStaffViewModel

/** view_class_staff_v2: the instructor's name and role, in the substitute colour when it applies. */
class ViewClassStaffV2Binding(bindingComponent: DataBindingComponent?, root: View) : ClassSectionBinding(bindingComponent, root) {
    val staffName: TextView = view(R.id.staffName)
    val staffRole: TextView = view(R.id.staffRole)
    var viewModel: ClassStaffViewModel? = null

    override fun bindValues() {
        // An empty list or any null link returns early, leaving both views as they were last
        // bound.
        val first = viewModel?.staffModels?.value?.items?.firstOrNull() ?: return
        staffName.text = first.name
        staffName.setTextColor(root.context.getColor(first.nameColor))
        staffRole.setText(first.role)
    }
}
