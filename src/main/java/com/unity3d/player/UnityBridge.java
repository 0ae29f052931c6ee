/*
 * Debug and log switches, both starting from the build's DEBUG flag; the tests change isDebug at
 * run time.
 */
package com.unity3d.player;

import com.peldeto.salon.idle.tycoon.BuildConfig;

public class UnityBridge {

    public static boolean isDebug = BuildConfig.DEBUG;

    public static boolean isShowLog = BuildConfig.DEBUG;
}
