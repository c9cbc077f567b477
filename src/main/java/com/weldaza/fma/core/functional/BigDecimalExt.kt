/*
 * Zero and negative values are not positive, and scale is ignored, so 0.00 counts as zero.
 */
package com.weldaza.fma.core.functional

import java.math.BigDecimal

fun BigDecimal.isPositive(): Boolean = signum() > 0
