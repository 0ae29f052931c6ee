package com.unity3d.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.android.billingclient.api.Purchase;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxRewardedAdListener;
import com.fineboost.core.plugin.BaseAgent;
import com.yifants.sdk.purchase.GoogleBillingUtil;
import com.yifants.sdk.purchase.VerifyPurchaseUtil;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    static final String LOADED = "UnityBridge.OnAdPlatformName(AppLovin)", GEMS = "g7_asba012303001.800gems.499";

    /** Starts the game with a new store and verify server. */
    static UnityPlayerActivity launch() throws Exception {
        // Clearing each private static instance makes getInstance build new ones: a store that
        // answers unpaid and a verifier that has seen no product.
        for (Class<?> sdk : List.of(GoogleBillingUtil.class, VerifyPurchaseUtil.class)) {
            field(sdk, "instance").set(null, null);
        }
        // After create, start and resume, idle runs what they posted, such as the consent answer
        // and the first ad load.
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        idle();
        return activity;
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static void idle() {
        // Runs the tasks already due without moving the clock, so delayed retries stay queued.
        shadowOf(getMainLooper()).idle();
    }

    static List<String> gameMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).toList();
    }

    static List<String> messagesSince(int count) {
        // Pass the size taken before a call to get just that call's messages; a count above the
        // current size throws.
        return gameMessages().subList(count, gameMessages().size());
    }

    @After
    public void resetBridge() {
        // isDebug is static and one test turns it on; resetting it keeps later tests out of debug
        // mode.
        UnityBridge.isDebug = false;
    }

    @Test
    public void startLoadsARewardedAd() throws Exception {
        AdsManager ads = launch().adsManager;
        assertTrue(gameMessages().contains(LOADED));
        assertTrue(ads.hasVideo("reward"));
    }

    @Test
    public void showVideoRewardsTracksRevenueAndLoadsTheNext() throws Exception {
        AdsManager ads = launch().adsManager;
        int before = gameMessages().size();
        ads.showVideo("reward");
        assertEquals(List.of("UnityBridge.OnAdsShow(AppLovin)", "UnityBridge.OnAdsltv(0.0125)",
                "UnityBridge.OnRewardGet(success)", "UnityBridge.OnAdsComplete(AppLovin)"), messagesSince(before));
        assertEquals("trackAdRevenue source=applovin_max_sdk revenue=0.0125 USD network=AppLovin unit=YOUR_MAX_AD_UNIT_ID placement=null",
                ShadowLog.getLogsForTag("Adjust").get(0).msg);

        before = gameMessages().size();
        // No idle since the close, so its load hasn't run and this show finds no ad; the test
        // expects the display failure to add a second load, and idle answers both.
        ads.showVideo("reward");
        idle();
        assertEquals("no reward; a load after the close and the failure", List.of(LOADED, LOADED), messagesSince(before));
    }

    static long retryDelayMillis() {
        idle(); // the due load fails
        // The failure schedules the next retry, so its due time minus now is the wait.
        return shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void withoutNetworkConsentFailsAndLoadsRetryWithBackoff() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AdsManager ads = launch().adsManager;
        assertTrue(ShadowLog.getLogsForTag("UMPTEST").get(0).msg.contains("No network"));
        assertFalse(ads.hasVideo("reward"));
        // Each failure doubles the wait from the 2 s after the launch failure, up to 64 s, where
        // it stays.
        for (long seconds : new long[] {4, 8, 16, 32, 64, 64}) {
            shadowOf(getMainLooper()).runToNextTask();
            assertEquals(seconds * 1000, retryDelayMillis());
        }
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // runToNextTask jumps to the retry; idle runs the load it posts, which succeeds now that
        // the network is back.
        shadowOf(getMainLooper()).runToNextTask();
        idle();
        assertTrue(ads.hasVideo("reward"));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        ads.showVideo("reward");
        assertEquals("a load resets the count", 2000, retryDelayMillis());
    }

    @Test
    public void clickOnTheAdTellsTheGame() throws Exception {
        AdsManager ads = launch().adsManager;
        ((MaxRewardedAdListener) field(AdsManager.class, "maxRewardedAdListener").get(ads)).onAdClicked(new MaxAd("unit", "AppLovin", 0));
        assertTrue(gameMessages().contains("UnityBridge.OnAdsClick(AppLovin)"));
    }

    /** The buyer pays, or leaves it pending: set here alone. */
    static BillingManager buyer(int purchaseState) throws Exception {
        // Set after launch, because launch replaces the store that holds this state.
        BillingManager billing = launch().billingManager;
        field(GoogleBillingUtil.class, "paymentState").set(GoogleBillingUtil.getInstance(), purchaseState);
        return billing;
    }

    static List<String> pay(BillingManager billing, String sku) {
        int before = gameMessages().size();
        billing.OnPay(sku);
        return messagesSince(before);
    }

    static void assertVerified(String verify, String message) {
        // The first field is the verify code: 0 for a first paid purchase, 1 for a repeat, 2 for
        // pending, as the tests below expect.
        assertTrue(message, message.matches("UnityBridge.OnPurchaseSuccess\\(" + verify + "\\|" + GEMS + "\\|4.99\\|USD\\|GPA.+\\|inapp\\)"));
    }

    @Test
    public void unpaidFailedAndPendingPurchasesShowToasts() throws Exception {
        BillingManager billing = launch().billingManager;
        // The new store answers unpaid, so a listed sku is cancelled, with a toast and no message.
        assertEquals(List.of(), pay(billing, GEMS));
        assertEquals("取消购买", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), pay(billing, "g7_asba012303001.unlisted.099"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(List.of(), pay(billing, ""));
        assertEquals("购买出现异常", ShadowToast.getTextOfLatestToast());

        // A pending purchase is verified but not paid, so the game gets only the verify message.
        List<String> messages = pay(buyer(Purchase.PurchaseState.PENDING), GEMS);
        assertEquals(1, messages.size());
        assertVerified("2", messages.get(0));
        assertEquals("Purchase on Pending，等待用户完成购买", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidPurchasesAreVerifiedFirstThenAsRepeats() throws Exception {
        BillingManager billing = buyer(Purchase.PurchaseState.PURCHASED);
        List<String> messages = pay(billing, GEMS);
        assertEquals("UnityBridge.PaySuccessCallBack(" + GEMS + ")", messages.get(0));
        assertVerified("0", messages.get(1));
        // Runs the posted auto-consume, which frees the sku for another purchase.
        idle();
        assertVerified("1", pay(billing, GEMS).get(1));

        // Without idle the sku is still owned and the store refuses it; the test expects that
        // refusal to free the sku, so the next pay sends both messages.
        assertEquals("bought again before it was consumed", List.of(), pay(billing, GEMS));
        assertEquals(2, pay(billing, GEMS).size());
    }

    @Test
    public void setupSendsThePurchaseHistory() throws Exception {
        BillingManager billing = buyer(Purchase.PurchaseState.PURCHASED);
        assertTrue(gameMessages().contains("UnityBridge.OnPurchaseHistoryResponse({\"skus\":\"[]\"})"));
        pay(billing, GEMS);
        // A second activity built without launch keeps the store, so its setup history lists the
        // paid sku.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertTrue(gameMessages().contains("UnityBridge.OnPurchaseHistoryResponse({\"skus\":\"[" + GEMS + "]\"})"));
    }

    @Test
    public void debugAsksConsentAsInTheEeaShowsTheMediationDebuggerAndMarksPurchasesOnce() throws Exception {
        BillingManager billing = buyer(Purchase.PurchaseState.PURCHASED);
        SharedPreferences userProperties = UnityPlayerActivity.g_activity.getSharedPreferences("EasUserProperties", 0);
        pay(billing, GEMS);
        assertFalse(userProperties.contains("is_purchase_test"));

        UnityBridge.isDebug = true;
        billing = buyer(Purchase.PurchaseState.PURCHASED);
        assertEquals(2, BaseAgent.getConsentStatus());
        assertEquals(1, ShadowLog.getLogsForTag("AppLovinSdk").size());
        pay(billing, GEMS);
        // The debug purchase stored "test", and set-once keeps it over a second value.
        EasEvent.Event_UserSetOnce("is_purchase_test", "again");
        assertEquals("test", userProperties.getString("is_purchase_test", null));
    }
}
