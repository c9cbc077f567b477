package format

/** The origin a screen view reports: the class id, or "direct" when none is known. */
fun String.toScreenOrigin(): String = ifEmpty { "direct" }
