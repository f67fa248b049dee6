// Stand-in for the Google consent SDK's ConsentInformation (not the SDK): one shared instance that
// answers what was set on it, with no network. requestConsentInfoUpdate tells the listener the
// stored status (posted on the main looper), or the failure set with setUpdateError. Defaults:
// status UNKNOWN, not in the EEA, no failure. A test sets them with setConsentStatus or the
// stand-in's static setLocationInEea and setUpdateError, and restores them with the static reset().
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final ConsentInformation instance = new ConsentInformation();
    private static boolean inEea;
    private static String updateError;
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

    /** Stand-in only: the next updates fail with this description (null: they succeed). */
    public static void setUpdateError(String error) {
        updateError = error;
    }

    /** Stand-in only: back to the defaults, and no consent form shown. */
    public static void reset() {
        inEea = false;
        updateError = null;
        instance.consentStatus = ConsentStatus.UNKNOWN;
        ConsentForm.shownForm = null;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (updateError != null)
                listener.onFailedToUpdateConsentInfo(updateError);
            else
                listener.onConsentInfoUpdated(consentStatus);
        });
    }

    /**
     * Only the set flag counts; the SDK also answers true while the location is unknown.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return inEea;
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }
}
