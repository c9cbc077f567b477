// Stand-in for an outside library not served here: one timed trace of the monitoring agent.
package com.newrelic.agent.android.tracing

class Trace(val name: String)
