/*
 * Wraps a single Country2 as a query value; data class equality compares the country.
 */
package province

import com.weldaza.fma.core.domain.Country2

data class ProvinceQuery(val country: Country2)
