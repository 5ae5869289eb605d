package com.fenralor.nugget.helpers;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Finds the user's country as an ISO 3166 alpha-2 code.
 */
public class CountryDetector {
    private static final String TAG = CountryDetector.class.getSimpleName();

    private static final Set<String> ISO_COUNTRIES =
            new HashSet<>(Arrays.asList(Locale.getISOCountries()));

    /**
     * True for a two-letter ISO 3166 country code, in either case. Null is not valid.
     */
    public static boolean isValidCountryCode(String countryCode) {
        return countryCode != null && countryCode.length() == 2
                && ISO_COUNTRIES.contains(countryCode.toUpperCase(Locale.US));
    }

    /**
     * Makes sure a valid country is stored. A valid stored country is kept; otherwise the country
     * of the SIM, then of the mobile network, then of the device locale is saved through
     * Prefs.trySaveCountry. Returns false when no valid country was found, leaving the fallback to
     * the caller.
     */
    public static boolean detectCountry(Activity activity) {
        if (isValidCountryCode(Prefs.getUserCountry())) {
            return true;
        }
        String country = null;
        TelephonyManager telephony =
                (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getSimCountryIso();
            if (!isValidCountryCode(country)) {
                country = telephony.getNetworkCountryIso();
            }
        }
        if (!isValidCountryCode(country)) {
            country = Locale.getDefault().getCountry();
        }
        if (!isValidCountryCode(country)) {
            ContentHelper.logInfo(TAG, "Country not detected");
            return false;
        }
        return Prefs.trySaveCountry(country);
    }
}
