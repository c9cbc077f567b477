/*
 * Checks the current graph for the id before navigating, because navigate throws for a destination
 * the graph lacks; a missing id returns false and leaves the screen unchanged.
 */
package com.weldaza.fma.feature.navigation.presentation

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

/**
 * Opens the destination [id] of the main graph when the graph holds it; screens of other features join
 * the graph under these ids. Returns whether it navigated.
 */
fun Fragment.navigateIfPresent(id: Int, args: Bundle? = null): Boolean {
    val controller = findNavController()
    if (controller.graph.findNode(id) == null) return false
    controller.navigate(id, args)
    return true
}
