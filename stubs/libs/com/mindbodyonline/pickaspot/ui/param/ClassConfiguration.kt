// Stand-in for an outside library not served by any registry here; only the members the app calls.
package com.mindbodyonline.pickaspot.ui.param

/** What the pick-a-spot screens need to know about one class. */
data class ClassConfiguration(
    val classInstanceId: String,
    val classLocation: String,
    val className: String,
    val isWaitlist: Boolean = false,
    val isModal: Boolean = false,
)
