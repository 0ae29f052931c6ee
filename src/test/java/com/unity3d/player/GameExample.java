/*
 * Plays a short session as the game would: launches the activity, checks for and shows a rewarded
 * video, then pays for a listed and an unlisted sku, printing after each call the Unity messages
 * and any toast it caused.
 */
package com.unity3d.player;

import static com.unity3d.player.UnityPlayerActivityTest.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The game's part: it calls the plug-in and prints what the game gets. */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Counts of the messages and toasts already printed, so each print shows only what came after.
     */
    private int messages, toasts;

    @Test
    public void play() throws Exception {
        UnityPlayerActivity activity = launch();
        print("start");
        print("hasVideo: " + activity.adsManager.hasVideo("reward"));
        activity.adsManager.showVideo("reward");
        // Runs the work the show posted, such as the next ad load, so its message prints under
        // this call.
        idle();
        print("showVideo");
        activity.billingManager.OnPay(GEMS);
        print("OnPay " + GEMS);
        activity.billingManager.OnPay("unlisted");
        print("OnPay unlisted");
    }

    private void print(String call) {
        System.out.println("> " + call);
        messagesSince(messages).forEach(message -> System.out.println("  game <- " + message));
        messages = gameMessages().size();
        // Only the latest toast is readable, so two toasts from one call print as one.
        if (ShadowToast.shownToastCount() > toasts) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        toasts = ShadowToast.shownToastCount();
    }
}
