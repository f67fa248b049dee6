// Stand-in for the Google consent SDK's ConsentInformation (not the SDK): one shared instance that
// answers what was set on it, with no network. requestConsentInfoUpdate tells the listener the
// stored status (posted on the main looper). Defaults: status UNKNOWN, not in the EEA, debug
// geography disabled (always). A test sets them with setConsentStatus or the stand-in's static
// setLocationInEea, and restores them with the static reset().
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final ConsentInformation instance = new ConsentInformation();
    private static boolean inEea;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    private ConsentInformation() {
    }

    public static ConsentInformation getInstance(Context context) {
        return instance;
    }

    /** Stand-in only: whether the request location counts as in the EEA. */
    public static void setLocationInEea(boolean locationInEea) {
        inEea = locationInEea;
    }

    /** Stand-in only: back to the defaults, and no consent form shown. */
    public static void reset() {
        inEea = false;
        instance.consentStatus = ConsentStatus.UNKNOWN;
        ConsentForm.shownForm = null;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(consentStatus));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return inEea;
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }

    public DebugGeography getDebugGeography() {
        return DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
    }
}
