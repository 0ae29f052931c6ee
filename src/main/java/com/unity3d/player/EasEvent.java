/*
 * Saves a user property in the private "EasUserProperties" preferences only when its key is
 * absent, so the first value set for a key stays; it needs g_activity, which
 * UnityPlayerActivity.onCreate sets.
 */
package com.unity3d.player;

import android.content.SharedPreferences;

public class EasEvent {

    public static void Event_UserSetOnce(String key, String value) {
        SharedPreferences userProperties = UnityPlayerActivity.g_activity.getSharedPreferences("EasUserProperties", 0);
        if (!userProperties.contains(key)) {
            userProperties.edit().putString(key, value).apply();
        }
    }
}
