// Stand-in for the Siren library (not served here): when a version check may ask the user.
package com.eggheadgames.siren;

public enum SirenVersionCheckType {
    IMMEDIATELY
}
