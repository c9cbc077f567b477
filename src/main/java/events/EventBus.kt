/*
 * Calls every subscribed callback with each posted event, in subscription order and on the posting
 * thread; the copy-on-write list lets callbacks subscribe while a post is running. request posts
 * an AuthorizationRequest, so if no subscriber handles it, neither callback ever runs.
 */
package events

import auth.AuthToken
import com.android.volley.VolleyError
import java.util.concurrent.CopyOnWriteArrayList

/** App-wide events (such as changed tokens) handed to every subscriber. */
class EventBus {
    private val subscribers = CopyOnWriteArrayList<(Any?) -> Unit>()

    fun subscribe(subscriber: (Any?) -> Unit) {
        subscribers += subscriber
    }

    fun post(event: Any?) = subscribers.forEach { it(event) }

    /** Asks the subscribers for a new authorization; the one that handles it answers through the callbacks. */
    fun request(onSuccess: (AuthToken) -> Unit, onFailure: (VolleyError?) -> Unit) =
        post(AuthorizationRequest(onSuccess, onFailure))

    class AuthorizationRequest(val onSuccess: (AuthToken) -> Unit, val onFailure: (VolleyError?) -> Unit)
}
