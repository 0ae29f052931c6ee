// Stand-in for the Adjust SDK: it logs each ad revenue it tracks (tag "Adjust").
package com.adjust.sdk;

import android.util.Log;

public class Adjust {

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.i("Adjust", "trackAdRevenue " + adRevenue);
    }
}
