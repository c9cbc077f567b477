/*
 * Four check-in failure types, one per location problem. Each pairs its exception message with a
 * fixed analyticsMessage string. A catch site tells the cases apart by type.
 */
package com.weldaza.fma.feature.book.domain.interactor.error

/** Check-in refused because of the device location; [analyticsMessage] is what analytics records. */
class LocationPermissionsNotEnabledException : Exception("Location permission not granted") {
    val analyticsMessage = "Class checkin error - Location permissions not enabled"
}

class PreciseLocationPermissionsNotEnabledException : Exception("Precise location not granted") {
    val analyticsMessage = "Class checkin error - Precise location permissions not enabled"
}

/**
 * Each class declares its own analyticsMessage rather than sharing a base type, so a caller must
 * match the concrete type before reading it.
 */
class OutsideCheckInRadiusException : Exception("Outside the check-in radius") {
    val analyticsMessage = "Class checkin error - Outside check in radius"
}

class CheckLocationException : Exception("Location could not be checked") {
    val analyticsMessage = "Class checkin error - Could not check location"
}
