/*
 * Wraps ListItemDivider in a LazyItemScope extension, so the divider can be emitted only from code
 * that runs inside a lazy list item block.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.weldaza.fma.core.compose.ListItemDivider

internal object ServiceListViewLambda1 {

	@Composable
	fun LazyItemScope.drawDivider() {
		ListItemDivider()
	}
}
