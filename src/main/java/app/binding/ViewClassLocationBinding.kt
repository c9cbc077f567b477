/*
 * Shows the location name and phone number from the current value of the location view model's
 * LiveData.
 */
package app.binding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.weldaza.fma.R
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassLocationViewModel

/** view_class_location: where the class is held and its phone. */
class ViewClassLocationBinding(bindingComponent: DataBindingComponent?, root: View) : ClassSectionBinding(bindingComponent, root) {
    val locationName: TextView = view(R.id.locationName)
    val locationPhone: TextView = view(R.id.locationPhone)
    var viewModel: ClassLocationViewModel? = null

    override fun bindValues() {
        // With no model or no location yet, both labels keep their previous text.
        val location = viewModel?.location?.value ?: return
        locationName.text = location.name
        locationPhone.text = location.phoneNumber
    }
}
