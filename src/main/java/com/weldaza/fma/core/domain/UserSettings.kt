package com.weldaza.fma.core.domain

/**
 * The owner-level settings returned with a user check are the global settings.
 */
typealias UserSettings = WapGlobalSettingsEntity
