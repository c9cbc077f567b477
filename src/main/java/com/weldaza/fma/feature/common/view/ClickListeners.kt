package com.weldaza.fma.feature.common.view

import android.view.View

/** Runs [action] on a tap. */
fun View.setClickListener(action: () -> Unit) = setOnClickListener { action() }

/** Runs [action] on a tap, replacing any earlier one. */
fun View.setClickAction(action: () -> Unit) = setOnClickListener { action() }
