/*
 * Carries the subscriber client id for check-in calls as one parameter object.
 */
package checkin

import com.weldaza.fma.core.domain.SubscriberClientId

data class CheckInIdParams(val clientId: SubscriberClientId)
