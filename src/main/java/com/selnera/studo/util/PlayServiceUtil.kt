/*
 * Turns the integer code of the Play services availability check into this object's enum, so
 * callers switch on fixed names. Any code not matched falls through to UNKNOWN.
 */
package com.selnera.studo.util

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

object PlayServiceUtil {
    /**
     * Every value except UNKNOWN matches the ConnectionResult constant of the same name.
     */
    enum class AvailabilityResponse {
        SUCCESS,
        SERVICE_MISSING,
        SERVICE_UPDATING,
        SERVICE_VERSION_UPDATE_REQUIRED,
        SERVICE_DISABLED,
        SERVICE_INVALID,
        UNKNOWN,
    }

    /** Whether Google Play services can be used on this device, and if not, why. */
    fun getGooglePlayServicesAvailability(context: Context): AvailabilityResponse =
        when (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)) {
            // A code not listed in these branches, whatever it is, gives UNKNOWN.
            ConnectionResult.SUCCESS -> AvailabilityResponse.SUCCESS
            ConnectionResult.SERVICE_MISSING -> AvailabilityResponse.SERVICE_MISSING
            ConnectionResult.SERVICE_UPDATING -> AvailabilityResponse.SERVICE_UPDATING
            ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> AvailabilityResponse.SERVICE_VERSION_UPDATE_REQUIRED
            ConnectionResult.SERVICE_DISABLED -> AvailabilityResponse.SERVICE_DISABLED
            ConnectionResult.SERVICE_INVALID -> AvailabilityResponse.SERVICE_INVALID
            else -> AvailabilityResponse.UNKNOWN
        }
}
