/*
 * Names the labels used for auto-pay contracts. The parser ignores case, so "memberships" gives
 * Memberships, and null gives null.
 */
package com.weldaza.fma.core.data.remote.model

/** The name a business gives its auto-pay contracts in the store. */
enum class AutopaysLabel {
    Autopays,
    Memberships,
    Subscriptions,
}

/** The label named by the text, or null when it names none. */
fun String?.toNonAutopaysLabel(): AutopaysLabel? = AutopaysLabel.values().firstOrNull { it.name.equals(this, ignoreCase = true) }
