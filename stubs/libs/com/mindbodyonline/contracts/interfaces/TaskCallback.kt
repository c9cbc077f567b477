// Stand-in for an outside library not served by any registry here; only the members the app calls.
package com.mindbodyonline.contracts.interfaces

/** Receives the result of a task. */
abstract class TaskCallback<T> {
    abstract fun onTaskComplete(result: T?)
}
