/*
 * Binds the profile schedule layout, whose root is the SwipeRefreshLayout itself, so bind must
 * receive that root view.
 */
package databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import com.weldaza.fma.R

/** View binding of layout profile_schedule. */
class ProfileScheduleBinding private constructor(
    private val rootView: SwipeRefreshLayout,
    val refreshLayout: SwipeRefreshLayout,
    val scheduleList: RecyclerView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        fun bind(view: View): ProfileScheduleBinding {
            // The cast throws when the view is not a SwipeRefreshLayout; the same view serves as
            // both root and refreshLayout.
            val root = view as SwipeRefreshLayout
            return ProfileScheduleBinding(root, root, view.findViewById(R.id.scheduleList))
        }
    }
}
