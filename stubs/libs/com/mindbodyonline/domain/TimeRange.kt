// Stand-in for an outside library not served here: a start and end time.
package com.mindbodyonline.domain

import java.util.Calendar

class TimeRange {
    var start: Calendar? = null
    var end: Calendar? = null
}
