// Stand-in for the Unity engine: it keeps the activity and logs each message to the game (tag "Unity").
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs; Unity calls that method on the named GameObject.
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
