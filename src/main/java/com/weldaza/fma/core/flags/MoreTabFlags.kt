package com.weldaza.fma.core.flags

/** Whether the More tab's feature entry (the notification preferences) is switched on. */
fun isFlagEnabled(): Boolean = DevelopmentFlags.NOTIFICATION_PREFERENCES.isEnabled()
