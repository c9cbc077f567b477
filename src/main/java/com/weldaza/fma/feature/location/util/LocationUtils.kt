/*
 * Reads the device position from the location system service and measures the distance between two
 * coordinates with Location.distanceBetween. The metres are converted to kilometres or miles by
 * the default locale, so the same call gives different units on different devices.
 * getDeviceLatLng, distanceBetween and distanceFrom are other entry points to the same two
 * operations.
 */
package com.weldaza.fma.feature.location.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.maps.model.LatLng
import com.weldaza.fma.util.LocaleUtils
import java.text.DecimalFormat
import java.util.Locale

/** The device position and distances between points, in the default locale's unit (km or miles). */
object LocationUtils {
    /**
     * The international mile in metres, used only for the non-metric conversion.
     */
    private const val METERS_PER_MILE = 1609.344

    /** The device's last known position, or null without the location permission or a fix. */
    @SuppressLint("MissingPermission")
    fun getLatLng(context: Context): LatLng? {
        // Only the coarse permission is checked before any provider is read.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val manager = context.getSystemService(LocationManager::class.java) ?: return null
        // Each enabled provider's cached fix is read and the newest by timestamp wins. Providers
        // without a fix are dropped, giving null when none has one, and no new fix is requested.
        return manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }?.let { LatLng(it.latitude, it.longitude) }
    }

    fun getDeviceLatLng(context: Context): LatLng? = getLatLng(context)

    fun calculateDistance(startLatitude: Double, startLongitude: Double, endLatitude: Double, endLongitude: Double): Double {
        val meters = FloatArray(1)
        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, meters)
        // distanceBetween writes metres into the first array slot. For example, 5000 m gives 5.0
        // in a metric locale and about 3.107 miles otherwise.
        return if (LocaleUtils.usesMetricSystem(Locale.getDefault())) meters[0] / 1000.0 else meters[0] / METERS_PER_MILE
    }

    fun distanceBetween(startLatitude: Double, startLongitude: Double, endLatitude: Double, endLongitude: Double): Double =
        calculateDistance(startLatitude, startLongitude, endLatitude, endLongitude)

    /** A distance as the pickers show it, to one decimal place. */
    fun distanceLabel(distance: Double): String = DecimalFormat("#.#").format(distance)

    /**
     * point is read as (latitude, longitude) and used as the end coordinate; the argument order
     * does not change the distance.
     */
    fun distanceFrom(point: Pair<Double, Double>, latitude: Double, longitude: Double): Double =
        calculateDistance(latitude, longitude, point.first, point.second)
}
