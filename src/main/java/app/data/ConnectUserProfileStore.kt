/*
 * Holds a single mutable, nullable ConnectUserProfile that callers read and replace.
 */
package app.data

import com.weldaza.fma.core.domain.ConnectUserProfile

interface ConnectUserProfileStore {
    var connectUserProfile: ConnectUserProfile?
}
