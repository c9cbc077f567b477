/*
 * Uses a tab's hashCode, widened to Long, as its item id.
 */
package app.mapping2

import com.weldaza.fma.core.domain.Tab

internal fun Tab.itemsId(): Long {
    return this.hashCode().toLong()
}
