/*
 * Inflates select_appointment with no parent and casts the result, so the layout's root must be a
 * FrameLayout, and the caller must attach the returned root itself.
 */
package app.binding

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.weldaza.fma.R

/** View binding of select_appointment: a frame holding the appointment flow's nav host. */
class SelectAppointmentBinding private constructor(private val rootView: FrameLayout) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) =
            SelectAppointmentBinding(inflater.inflate(R.layout.select_appointment, null, false) as FrameLayout)
    }
}
