package extensions

import android.os.Bundle
import com.weldaza.fma.core.data.cache.mapper.converters.StringListTypeConverter
import com.weldaza.fma.core.domain.Tab

/** The tab's id as the Long that pages and their arguments are keyed by. */
fun Tab.id(): Long = id.toLong()

/** The program ids that a tab's page gets in its arguments ("3,7"); null when it has none. */
fun Bundle?.programIds(): List<Int>? = this?.getString("ScheduleMainAbstract.ARG_PROGRAM_IDS")
    ?.let(StringListTypeConverter()::parseIds)?.takeIf { it.isNotEmpty() }
