// Stand-in for the OneSignal 3.x push SDK (not the SDK): startInit(...)...init() registers nothing
// and sends nothing; it only records that it ran and with which display option, for a test to read
// through isStarted() and getInFocusDisplayOption().
package com.onesignal;

import android.content.Context;

public class OneSignal {
    private static boolean started;
    private static OSInFocusDisplayOption inFocusDisplayOption;

    public enum OSInFocusDisplayOption {
        Notification
    }

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** Stand-in only: whether Builder.init() has run in this process. */
    public static boolean isStarted() {
        return started;
    }

    /** Stand-in only: the display option the last init() used. */
    public static OSInFocusDisplayOption getInFocusDisplayOption() {
        return inFocusDisplayOption;
    }

    public static class Builder {
        private OSInFocusDisplayOption displayOption;

        private Builder() {
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        /**
         * Ignored here; the SDK unsubscribes the device when notifications are disabled.
         */
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public void init() {
            inFocusDisplayOption = displayOption;
            started = true;
        }
    }
}
