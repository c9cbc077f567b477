package metrics

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The metrics record attached to a visit, with its activity type.
 */
@Parcelize
data class VisitMetricsEntity(
    val id: Long,
    val activity: ActivityEntity?,
) : Parcelable
