// Stand-in for the consent SDK: it asks for consent info, answered later, and gets it when the device has a network.
// Consent statuses are numbered as UMP's; with the EEA as debug geography consent is required.
package com.fineboost.core.plugin;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.ump.FormError;

public class BaseAgent {

    private static int debugGeography, consentStatus;
    private static UmpListener umpListener;

    public static void setDebug(boolean debug) { }
    public static void setTestDevice(String testDevice) { }
    public static void setDebugGeographyEea(int geography) { debugGeography = geography; }
    public static void setGDPRListener(GDPRListener listener) { }
    public static void autoShowPolicy(boolean autoShow) { }
    public static void onlyShowUmp(boolean onlyUmp) { }
    public static void setTagForUnderAgeOfConsent(boolean underAge) { }
    public static void setUmpListener(UmpListener listener) { umpListener = listener; }

    public static int getConsentStatus() { return consentStatus; }

    public static void onCreate(Activity activity, Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NetworkInfo network = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                consentStatus = debugGeography == 1 ? 2 : 1;
                umpListener.onConsentInfoUpdateSuccess();
            } else {
                consentStatus = 0;
                umpListener.onConsentInfoUpdateFailure(new FormError("No network"));
            }
            callback.run();
        });
    }
}
