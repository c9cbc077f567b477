/*
 * Reads the installed package's info from the package manager and takes from it the version name,
 * which may be null, or the version code.
 */
package com.weldaza.fma.core.domain.interactor

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/** The installed app's version name, as the backend's version check takes it. */
class GetAppInternalVersion(private val context: Context) {
    fun execute(): String? = context.packageManager.getPackageInfo(context.packageName, 0).versionName
}

/** The installed app's version code. */
class GetAppVersionNumber(private val context: Context) {
    /**
     * The long version code is narrowed with toInt, which keeps only its low 32 bits.
     */
    fun execute(): Int = PackageInfoCompat.getLongVersionCode(
        context.packageManager.getPackageInfo(context.packageName, 0)
    ).toInt()
}
