// Stand-in for an outside library not served here: the monitoring agent's rewritten Log calls.
package com.newrelic.agent.android.instrumentation

import android.util.Log

object LogInstrumentation {
    @JvmStatic
    fun d(tag: String, msg: String): Int = Log.d(tag, msg)
}
