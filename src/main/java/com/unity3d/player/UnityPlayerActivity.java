/*
 * Sets up the game activity: it publishes itself in the static g_activity, then creates the Unity
 * player, the ad manager and the billing manager.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    public static Activity g_activity;

    protected UnityPlayer mUnityPlayer;

    public AdsManager adsManager;

    public BillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new activity overwrites this; EasEvent reads its preferences through it.
        g_activity = this;
        mUnityPlayer = new UnityPlayer(this);
        adsManager = new AdsManager();
        billingManager = new BillingManager(this);
    }
}
