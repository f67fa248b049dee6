// Stand-in for the Google consent SDK's ConsentForm (not the SDK): no web page is shown. load()
// reports onConsentFormLoaded (or an error without a privacy policy URL); show() after load marks
// the form showing, keeps it as ConsentForm.getShownForm() and reports onConsentFormOpened. A test
// answers it with close(status, userPrefersAdFree): the status is stored in ConsentInformation and
// the listener gets onConsentFormClosed. Listener calls are posted on the main looper.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    static ConsentForm shownForm;
    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private boolean loaded, showing;

    private ConsentForm(Builder builder) {
        this.context = builder.context;
        this.privacyUrl = builder.privacyUrl;
        this.listener = builder.listener != null ? builder.listener : new ConsentFormListener() {
        };
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void load() {
        if (privacyUrl == null) {
            post(() -> listener.onConsentFormError("No privacy policy url specified."));
            return;
        }
        loaded = true;
        post(listener::onConsentFormLoaded);
    }

    public void show() {
        if (!loaded) {
            post(() -> listener.onConsentFormError("Consent form is not ready to be displayed."));
            return;
        }
        showing = true;
        shownForm = this;
        post(listener::onConsentFormOpened);
    }

    public boolean isShowing() {
        return showing;
    }

    /** Stand-in only: the form show() last opened, or null. */
    public static ConsentForm getShownForm() {
        return shownForm;
    }

    /** Stand-in only: the user's answer; closes the form as the SDK's form does. */
    public void close(ConsentStatus consentStatus, boolean userPrefersAdFree) {
        showing = false;
        ConsentInformation.getInstance(context).setConsentStatus(consentStatus);
        post(() -> listener.onConsentFormClosed(consentStatus, userPrefersAdFree));
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Both ad options are ignored here; the SDK's form offers them to the user.
         */
        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
