/*
 * Shows the class name and its formatted date-time text, both taken from the header view model's
 * current class entity.
 */
package app.binding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.weldaza.fma.R
import com.weldaza.fma.feature.book.classDateTimeText
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassHeaderViewModel

/** view_class_header: the class name and its date, time and length. */
class ViewClassHeaderBinding(bindingComponent: DataBindingComponent?, root: View) : ClassSectionBinding(bindingComponent, root) {
    val className: TextView = view(R.id.className)
    val classTime: TextView = view(R.id.classTime)
    var viewModel: ClassHeaderViewModel? = null

    override fun bindValues() {
        // A missing model, entity or LiveData value returns early and leaves both labels as they
        // were.
        val entity = viewModel?.classEntity?.value ?: return
        className.text = entity.name
        classTime.text = entity.classDateTimeText().asString(root.context)
    }
}
