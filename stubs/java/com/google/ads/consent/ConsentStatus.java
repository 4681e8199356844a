// Stand-in for Google's ad consent SDK (a consent service that can't be had here): the consent
// states a user can be in.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
