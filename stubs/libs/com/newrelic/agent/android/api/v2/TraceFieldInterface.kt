// Stand-in for an outside library not served here: the monitoring agent's hook that hands a class its trace.
package com.newrelic.agent.android.api.v2

import com.newrelic.agent.android.tracing.Trace

interface TraceFieldInterface {
    fun _nr_setTrace(trace: Trace?)
}
