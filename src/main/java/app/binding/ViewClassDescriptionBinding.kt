/*
 * Joins the class description and its prerequisite notes into one text view, with a blank line
 * between them.
 */
package app.binding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.weldaza.fma.R
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassDescriptionViewModel

/** view_class_description: the description and any prerequisite notes. */
class ViewClassDescriptionBinding(bindingComponent: DataBindingComponent?, root: View) : ClassSectionBinding(bindingComponent, root) {
    val descriptionText: TextView = view(R.id.descriptionText)
    var viewModel: ClassDescriptionViewModel? = null

    override fun bindValues() {
        val vm = viewModel ?: return
        val text: String? = vm.description.value
        val notes: String? = vm.prerequisiteNotes.value
        // For description "Yoga" and notes "Bring a mat", both appear with a blank line between;
        // blank or null notes are dropped, and when both values are null the text is empty.
        descriptionText.text = listOfNotNull(text, notes?.takeIf { it.isNotBlank() })
            .joinToString("\n\n")
    }
}
