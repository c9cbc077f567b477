/*
 * Shows the class's remaining spaces against its capacity and, when a reservation is set, the
 * reserved spot; it takes no view model, so both fields are assigned directly.
 */
package app.binding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.mindbodyonline.pickaspot.domain.SpotReservation
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.remainingSpacesOf

/** view_class_spot_reservation: the open spots of the class. */
class ViewClassSpotReservationBinding(bindingComponent: DataBindingComponent?, root: View) : ClassSectionBinding(bindingComponent, root) {
    val spotsText: TextView = view(R.id.spotsText)
    val reservedSpotText: TextView = view(R.id.reservedSpotText)
    var classEntity: ClassEntity? = null
    /** The client's held spot, while the class screen shows it. */
    var spotReservation: SpotReservation? = null

    override fun bindValues() {
        // Done before the entity check, so the reserved-spot line updates even while classEntity
        // is null.
        reservedSpotText.visibility = if (spotReservation == null) View.GONE else View.VISIBLE
        reservedSpotText.text = spotReservation?.let { root.context.getString(R.string.class_reserved_spot, it.c()) }
        val entity = classEntity ?: return
        // If remainingSpacesOf gives 3 and the capacity is 20, class_spots_left is formatted with
        // 3 and then 20.
        spotsText.text = root.context.getString(R.string.class_spots_left, entity.bookabilityState.remainingSpacesOf(), entity.capacity)
    }
}
