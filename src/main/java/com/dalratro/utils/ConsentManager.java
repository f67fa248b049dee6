/*
 * Uses the Google consent SDK to decide whether ads can refresh directly or the user must first
 * answer a consent form, and reports the outcome to an AdRefreshListener. checkConsentStatus asks
 * asynchronously for the status of AppConfig.publisherId. A personalized or non-personalized
 * answer, a failed lookup, or an unknown answer outside the EEA-or-unknown region leads straight
 * to onRefreshAds. An unknown answer inside that region goes to showConsentForm, which builds and
 * loads the form, shows it once loaded, and refreshes ads when it closes or fails.
 */
package com.dalratro.utils;

import android.content.Context;
import android.util.Log;

import com.dalratro.mobileindia.R;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

import app.interfaces.AdRefreshListener;

public class ConsentManager {

    private Context context;
    private ConsentForm consentForm;
    /**
     * Receives onRefreshAds at the end of every consent path, failures included.
     */
    private AdRefreshListener listener;

    public ConsentManager(Context context, AdRefreshListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Runs from onConsentFormLoaded; consentForm is assigned before load starts, so it is normally
     * set by then.
     */
    private void showForm() {
        if (consentForm != null)
            consentForm.show();
    }

    public void checkConsentStatus() {
        ConsentInformation.getInstance(context).requestConsentInfoUpdate(
                new String[]{AppConfig.publisherId}, new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        Log.d("consentStatus", consentStatus.toString());
                        switch (consentStatus) {
                            case PERSONALIZED:
                                listener.onRefreshAds();
                                break;
                            case NON_PERSONALIZED:
                                listener.onRefreshAds();
                                break;
                            case UNKNOWN:
                                // UNKNOWN needs an answer only when the request location is in the
                                // EEA or cannot be determined; elsewhere ads refresh without
                                // asking.
                                if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                                    showConsentForm();
                                } else {
                                    listener.onRefreshAds();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                        // Without an answer the ads still load, as for a known consent.
                        listener.onRefreshAds();
                    }
                }
        );
    }

    public Boolean isEeaUser() {
        return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
    }

    public void showConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(context.getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        ConsentForm.Builder builder = new ConsentForm
                .Builder(context, privacyUrl);
        builder.withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                Log.d("consentStatus_form", consentStatus.toString());
                listener.onRefreshAds();
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                // Consent form error: the ads still load, as when the form is closed.
                Log.d("errorDescription", errorDescription);
                listener.onRefreshAds();
            }

            @Override
            public void onConsentFormOpened() {

            }

            @Override
            public void onConsentFormLoaded() {
                showForm();
            }
        });
        // Offers both the personalized and the non-personalized choice in the form.
        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();
        // The listener has to be attached before build. load is asynchronous, so the form appears
        // only when onConsentFormLoaded calls showForm.
        consentForm = builder.build();
        consentForm.load();
    }

}
