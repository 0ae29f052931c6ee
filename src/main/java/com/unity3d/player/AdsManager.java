/*
 * Runs one rewarded-video ad unit for the Unity layer. The constructor sets up the BaseAgent
 * consent flow and creates the rewarded ad object. The AppLovin SDK is started, and the first ad
 * loaded, only once the UMP listener reports that consent info was fetched or failed to fetch.
 * After that, the listener callbacks report ad events to the Unity object "UnityBridge" through
 * UnitySendMessage, reload the ad after each show or failure, and pass paid revenue to Adjust.
 * hasVideo and showVideo need the constructor to have set rewardedAd.
 */
package com.unity3d.player;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.fineboost.core.plugin.BaseAgent;
import com.fineboost.core.plugin.GDPRListener;
import com.fineboost.core.plugin.UmpListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

import java.util.concurrent.TimeUnit;

public class AdsManager {

    /**
     * Count of load failures in a row; it is reset to 0 on a successful load and sets the length
     * of the retry delay.
     */
    private int retryAttempt;

    SharedPreferences diySP;

    private MaxRewardedAd rewardedAd;

    /**
     * Private preferences file (mode 0 is Context.MODE_PRIVATE), opened with an editor kept
     * alongside it.
     */
    private SharedPreferences taichiPref;

    private SharedPreferences.Editor taichiSharedPreferencesEditor;


    /**
     * UnityPlayer.currentActivity must already be set. The listeners and consent options go onto
     * BaseAgent before onCreate so that the consent flow reports through umpListener, which is
     * what starts the SDK.
     */
    public AdsManager() {
        BaseAgent.setDebug(UnityBridge.isShowLog);
        // Debug builds register a test device and a debug geography so the consent flow can be
        // tried out.
        if (UnityBridge.isDebug) {
            BaseAgent.setTestDevice("01020F74CF7A20DA0A1383006A0D0CBF");
            BaseAgent.setDebugGeographyEea(1);
        }
        BaseAgent.setGDPRListener(gdprListener);
        BaseAgent.autoShowPolicy(true);
        BaseAgent.onlyShowUmp(true);
        BaseAgent.setTagForUnderAgeOfConsent(false);
        BaseAgent.setUmpListener(umpListener);
        BaseAgent.onCreate(UnityPlayer.currentActivity, ()->{
        });

        diySP = PreferenceManager.getDefaultSharedPreferences(UnityPlayer.currentActivity);
        taichiPref = UnityPlayer.currentActivity.getSharedPreferences("TaichiTroasCache", 0);
        taichiSharedPreferencesEditor = taichiPref.edit();
        // User consent is always reported to AppLovin as granted, whatever the consent form
        // returns.
        AppLovinPrivacySettings.setHasUserConsent(true, UnityPlayer.currentActivity);
        // The ad object is created and wired to its listeners here but not loaded; loading waits
        // for SDK initialization in InitApplovinSdk.
        rewardedAd = MaxRewardedAd.getInstance( "YOUR_MAX_AD_UNIT_ID", UnityPlayer.currentActivity );
        rewardedAd.setListener(maxRewardedAdListener);
        rewardedAd.setRevenueListener(revenueListener);

        if (UnityBridge.isDebug) {

            AppLovinSdk.getInstance(UnityPlayer.currentActivity).showMediationDebugger();
        }
        AppLovinSdk.getInstance( UnityPlayer.currentActivity ).setMediationProvider( "max" );
    }

    /**
     * Both consent-info callbacks call this, so the SDK starts whether the consent update
     * succeeded or failed; the first loadAd happens in the completion callback.
     */
    private void InitApplovinSdk(){
        AppLovinSdk.initializeSdk( UnityPlayer.currentActivity, configuration -> {
            rewardedAd.loadAd();
        } );
    }

    /**
     * Repeats the constructor's preference, privacy and ad-object setup, then starts the SDK with
     * an explicit listener class; it replaces rewardedAd with whatever getInstance returns and
     * registers the listeners again.
     */
    private void InitApplovinSdkOld(){
        diySP = PreferenceManager.getDefaultSharedPreferences(UnityPlayer.currentActivity);


        AppLovinPrivacySettings.setHasUserConsent(true, UnityPlayer.currentActivity);

        rewardedAd = MaxRewardedAd.getInstance( "YOUR_MAX_AD_UNIT_ID", UnityPlayer.currentActivity );

        rewardedAd.setListener(maxRewardedAdListener);
        rewardedAd.setRevenueListener(revenueListener);

        if (UnityBridge.isDebug) {

            AppLovinSdk.getInstance(UnityPlayer.currentActivity).showMediationDebugger();
        }


        AppLovinSdk.getInstance( UnityPlayer.currentActivity ).setMediationProvider( "max" );
        AppLovinSdk.initializeSdk( UnityPlayer.currentActivity, new AppLovinSdk.SdkInitializationListener()
        {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                rewardedAd.loadAd();
            }
        } );
    }

    /**
     * The key is ignored; the result is the readiness of the single rewarded ad unit.
     */
    public boolean hasVideo(String key) {
        return rewardedAd.isReady();
    }


    /**
     * Ignores key; the outcome arrives later through maxRewardedAdListener: onAdDisplayed,
     * onUserRewarded and onAdHidden, or onAdDisplayFailed.
     */
    public void showVideo(String key){

        rewardedAd.showAd();
    }

    public void showInterstitial(String entryPitstName){
    }

    public void showExit(){
    }

    public void showSplash(String entryPitstName){
    }

    private MaxRewardedAdListener maxRewardedAdListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            // Reset so the next run of failures starts again from a 2-second delay.
            retryAttempt = 0;
            UnityPlayer.UnitySendMessage("UnityBridge", "OnAdPlatformName", ad.getNetworkName());
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            UnityPlayer.UnitySendMessage("UnityBridge", "OnAdsShow", ad.getNetworkName());
            // Revenue goes to Unity as the double's decimal text, made by string concatenation.
            UnityPlayer.UnitySendMessage("UnityBridge", "OnAdsltv", ad.getRevenue()+"");

        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // Reloads after every close so hasVideo can turn true again for the next show.
            rewardedAd.loadAd();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            UnityPlayer.UnitySendMessage("UnityBridge", "OnAdsClick", ad.getNetworkName());
        }

        @Override
        public void onAdLoadFailed(String p0, MaxError error) {
            // Worked numbers: the first failure gives 2^1 = 2 s = 2000 ms, the third 2^3 = 8000
            // ms, and the sixth and every later one 2^6 = 64000 ms until a load succeeds.
            retryAttempt++;
            // Exponential backoff, capped at 2^6 seconds
            long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ));
            // The no-argument Handler posts to the Looper of the thread that delivered this
            // callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rewardedAd.loadAd();
                }
            }, delayMillis);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // A display failure reloads at once, with no backoff, and leaves retryAttempt
            // unchanged.
            rewardedAd.loadAd();
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {

            // Unity receives OnRewardGet before OnAdsComplete, in that order, for each reward.
            UnityPlayer.UnitySendMessage("UnityBridge", "OnRewardGet", "success");
            UnityPlayer.UnitySendMessage("UnityBridge", "OnAdsComplete", ad.getNetworkName());
        }



        @Override
        public void onRewardedVideoStarted(MaxAd ad) {

        }

        @Override
        public void onRewardedVideoCompleted(MaxAd ad) {

        }
    };

    private MaxAdRevenueListener revenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            // Builds one Adjust ad-revenue record with source "applovin_max_sdk" and the ad's
            // amount in USD, adds network, unit id and placement, then submits it on each paid
            // impression.
            AdjustAdRevenue adjustRevenue = new AdjustAdRevenue("applovin_max_sdk");
            adjustRevenue.setRevenue(ad.getRevenue(), "USD");
            adjustRevenue.setAdRevenueNetwork(ad.getNetworkName());
            adjustRevenue.setAdRevenueUnit(ad.getAdUnitId());
            adjustRevenue.setAdRevenuePlacement(ad.getPlacement());
            Log.d("Thomas", "onAdRevenuePaid: adjustRevenue");
            Adjust.trackAdRevenue(adjustRevenue);
        }
    };

    private UmpListener umpListener = new UmpListener() {
        @Override
        public void onConsentInfoUpdateSuccess() {
            Log.d("UMPTEST", "UmpListener 用户协议状态获取成功" + " status=" + BaseAgent.getConsentStatus());
            InitApplovinSdk();
        }

        @Override
        public void onConsentInfoUpdateFailure(FormError formError) {
            Log.d("UMPTEST", "UmpListener 用户协议状态获取失败 "+formError.getMessage());
            InitApplovinSdk();

        }

        // The form callbacks below only log; SDK start depends only on the two consent-info
        // callbacks above.
        @Override
        public void onConsentFormLoadSuccess(ConsentForm consentForm) {
            Log.d("UMPTEST", "UmpListener 表单加载成功");
        }

        @Override
        public void onConsentFormLoadFailure(FormError formError) {
            Log.d("UMPTEST", "UmpListener 表单加载失败");
        }

        @Override
        public void onConsentFormDismissed(FormError formError) {
            Log.d("UMPTEST", "UmpListener 表单展示后关闭"+(formError != null ? formError.getMessage() : ""));
        }

        @Override
        public void onFormCallback(int status, String description) {
            Log.d("UMPTEST", "UmpListener 调用表单展示接口未展示结果 "+description);
        }
    };
    /**
     * Agree and disagree are empty, so the GDPR choice changes nothing here; AppLovin consent is
     * set to true in the constructor either way.
     */
    private GDPRListener gdprListener = new GDPRListener() {
        @Override
        public void disagree() {

        }

        @Override
        public void agree() {

        }
    };

}
