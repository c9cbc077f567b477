/*
 * Fills the second header layout from the same ClassHeaderViewModel as the first, but puts the
 * date on a label of its own and asks for the date-time text with the duration shown.
 */
package app.binding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.ClassDateTime
import com.weldaza.fma.feature.book.classDateTimeText
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassHeaderViewModel
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** view_class_header_v2: the class name, its date, and its times on a line of their own. */
class ViewClassHeaderV2Binding(bindingComponent: DataBindingComponent?, root: View) : ClassSectionBinding(bindingComponent, root) {
    val className: TextView = view(R.id.className)
    val classDate: TextView = view(R.id.classDate)
    val classTime: TextView = view(R.id.classTime)
    var viewModel: ClassHeaderViewModel? = null

    override fun bindValues() {
        val entity = viewModel?.classEntity?.value ?: return
        className.text = entity.name
        // Only a ScheduleDateTime has a start to format; any other date-time kind leaves the date
        // label empty. The full localized style writes out the weekday in the device's default
        // locale.
        classDate.text = (entity.dateTime as? ClassDateTime.ScheduleDateTime)?.start
            ?.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL)).orEmpty()
        classTime.text = entity.classDateTimeText(showDuration = true).asString(root.context)
    }
}
