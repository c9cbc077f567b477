/*
 * Rebuilds a vertical list with one new text row per staff model on every bindValues call; each
 * row shows the name and role in that model's colour and passes taps to that model's
 * onClickSubstitute.
 */
package app.binding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.weldaza.fma.R
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassStaffViewModel

/** view_class_staff_and_assistants: one line per staff member, name and role. */
class ViewClassStaffAndAssistantsBinding(bindingComponent: DataBindingComponent?, root: View) : ClassSectionBinding(bindingComponent, root) {
    val staffList: LinearLayout = root as LinearLayout
    var viewModel: ClassStaffViewModel? = null

    override fun bindValues() {
        // Any null link from view model down to the items returns before the list is cleared, so
        // the rows from the last bind stay; an empty list clears every row and adds none.
        val models = viewModel?.staffModels?.value?.items ?: return
        staffList.removeAllViews()
        models.forEach { model ->
            staffList.addView(TextView(root.context).apply {
                // model.role is a string resource id, resolved before it is formatted into
                // staff_line together with the name.
                text = root.context.getString(R.string.staff_line, model.name, root.context.getString(model.role))
                setTextColor(root.context.getColor(model.nameColor))
                setOnClickListener { model.onClickSubstitute() }
            })
        }
    }
}
