/*
 * Logs each reported event at info level under the Analytics tag, then calls each listener in turn
 * on the reporting thread. removeListener needs the same lambda instance that was given to
 * addListener.
 */
package events

import android.util.Log
import reporting.ReportableEvent
import java.util.concurrent.CopyOnWriteArrayList

/** Where analytics events go: each one is logged and handed to every listener. */
object EventSink {
    private val listeners = CopyOnWriteArrayList<(ReportableEvent) -> Unit>()

    fun addListener(listener: (ReportableEvent) -> Unit) = listeners.add(listener)

    fun removeListener(listener: (ReportableEvent) -> Unit) = listeners.remove(listener)

    fun report(event: ReportableEvent) {
        Log.i("Analytics", "${event.category}/${event.name} ${event.properties}")
        listeners.forEach { it(event) }
    }
}
