/*
 * Keeps one start time per metric name in a concurrent map. startTimer records the time, and
 * stopTimer removes it and returns a Timer holding the start and the elapsed time, so each start
 * is measured once. Starting a name that is already running overwrites its start time. For
 * example, starting at 1000 and stopping at 1250 gives a duration of 250.
 */
package metrics

import com.weldaza.fma.core.feature.analytics.metrics.MetricsName
import java.util.concurrent.ConcurrentHashMap

/** Times named steps: a timer runs from startTimer to stopTimer. */
object MetricsTracker {
    class Timer(val start: Long, val duration: Long) {
        val values = mutableMapOf<String, Any?>()
        fun addValue(key: String, value: Any?) = apply { values[key] = value }
        val elapsedTime: Long get() = duration
    }

    private val started = ConcurrentHashMap<MetricsName, Long>()

    fun startTimer(time: Long, name: MetricsName) {
        started[name] = time
    }

    fun isTracking(name: MetricsName): Boolean = started.containsKey(name)

    /** The stopped timer, or null when [name] was not started. */
    fun stopTimer(time: Long, name: MetricsName): Timer? = started.remove(name)?.let { Timer(it, time - it) }

    fun start(time: Long, name: MetricsName) = startTimer(time, name)
    fun isRunning(name: MetricsName): Boolean = isTracking(name)
    fun stop(time: Long, name: MetricsName): Timer? = stopTimer(time, name)
    /**
     * Like stop, getTimer also removes the start time.
     */
    fun getTimer(time: Long, name: MetricsName): Timer? = stopTimer(time, name)
    fun cancel(name: MetricsName) {
        started.remove(name)
    }
}
