package app.binding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.remainingSpacesOf

/** view_class_spot_reservation: the open spots of the class. */
class ViewClassSpotReservationBinding(bindingComponent: DataBindingComponent?, root: View) : ClassSectionBinding(bindingComponent, root) {
    val spotsText: TextView = view(R.id.spotsText)
    var classEntity: ClassEntity? = null

    override fun bindValues() {
        val entity = classEntity ?: return
        spotsText.text = root.context.getString(R.string.class_spots_left, entity.bookabilityState.remainingSpacesOf(), entity.capacity)
    }
}
