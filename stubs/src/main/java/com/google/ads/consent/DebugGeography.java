// Stand-in for the Google consent SDK's DebugGeography (not the SDK): a location forced for testing.
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED,
    DEBUG_GEOGRAPHY_EEA
}
