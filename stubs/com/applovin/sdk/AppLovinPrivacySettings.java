// Stand-in for AppLovin's privacy settings: the stand-in ads need no consent flag.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    /**
     * Ignores the flag, which AppLovin stores.
     */
    public static void setHasUserConsent(boolean consent, Context context) {
    }
}
