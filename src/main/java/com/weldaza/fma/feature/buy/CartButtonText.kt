/*
 * Holds the cart button's label as one shared composable row slot for the store's top-bar action.
 */
package com.weldaza.fma.feature.buy

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.weldaza.fma.R

@Suppress("ClassName")
internal object CartButtonText {
  /**
   * This is a stored composable for a row slot that shows the cart title string. It is held in an
   * object so the same lambda instance is reused.
   */
  val lambda: @Composable (RowScope.() -> Unit) = { Text(stringResource(id = R.string.cart_title)) }
}
