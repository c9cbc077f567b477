// Stand-in for an outside library not served here: the monitoring agent's marker for instrumented classes.
package com.newrelic.agent.android.instrumentation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class Instrumented
