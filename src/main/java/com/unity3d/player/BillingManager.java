/*
 * Connects in-app purchases between Unity and the GoogleBillingUtil and VerifyPurchaseUtil
 * helpers. The constructor builds the verifier first, then a billing helper that takes that
 * verifier, the SKU list and automatic asynchronous consumption, and registers this object for
 * every callback. OnPay starts a purchase. Outcomes come back as callbacks that log, show toasts
 * on the UI thread, or message the Unity object "UnityBridge". onPurchaseCompleted reports each
 * purchased SKU, while verified orders arrive separately in onVerifyFinish, which turns the price
 * into a number and sends a pipe-delimited record.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.yifants.sdk.purchase.GoogleBillingUtil;
import com.yifants.sdk.purchase.GooglePurchase;
import com.yifants.sdk.purchase.VerifyPurchaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager implements VerifyPurchaseUtil.OnVerifyPurchaseListener, GoogleBillingUtil.OnStartSetupFinishedListener,
        GoogleBillingUtil.OnQueryFinishedListener,
        GoogleBillingUtil.OnQueryUnConsumeOrderListener,
        GoogleBillingUtil.OnPurchaseFinishedListener,GoogleBillingUtil.OnConsumeFinishedListener,
        GoogleBillingUtil.OnQueryHistoryQurchaseListener,GoogleBillingUtil.OnQueryPurchasesAsyncListener
{
    //购买产品 ID
    final String[] inAppSKUS = {
            "g7_asba012303001.specialpack.399",//专属礼包
            "g7_asba012303001.150gems.099",
            "g7_asba012303001.800gems.499",
            "g7_asba012303001.1800gems.999",
            "g7_asba012303001.4000gems.1999",
            "g7_asba012303001.12000gems.4999",
            "g7_asba012303001.15coupons.199",
            "g7_asba012303001.60coupons.699",
            "g7_asba012303001.120coupons.1299",
            "g7_asba012303001.noadspack.1599",//去除广告
            "g7_asba012303001.vip.999",//VIP
    };
    /**
     * Fixed at true, so the manual verifyPurchase branches in onPurchaseCompleted and
     * onPurchasePending never run; orders are verified through setAutoVerifyPurchase instead.
     */
    final Boolean autoVerifyAble= true;
    VerifyPurchaseUtil verifyPurchaseUtil;
    private GoogleBillingUtil googleBillingUtil;
    /**
     * Last SKU passed to OnPay.
     */
    private String billingSku;

    /**
     * The verifier is built with the activity argument, but the billing helper uses
     * UnityPlayerActivity.g_activity, so that static must be set before construction; the verifier
     * is given a max verify time of 15.
     */
    public BillingManager(Activity activity)
    {
        verifyPurchaseUtil = VerifyPurchaseUtil.getInstance().setMaxVerifyTime(15) .setOnVerifyPurchaseListener(this) .build(activity);
        googleBillingUtil = GoogleBillingUtil.getInstance()
                .setDebugAble(UnityBridge.isShowLog)
                .setAutoVerifyPurchase(verifyPurchaseUtil)//自动验证订单
                .setInAppSKUS(inAppSKUS)
                .setAutoConsumeAsync(true)
                .setOnStartSetupFinishedListener(this)
                .setOnQueryFinishedListener(this)
                .setOnQueryUnConsumeOrderListener(this)
                .setOnPurchaseFinishedListener(this)
                .setOnConsumeFinishedListener(this)
                .setOnQueryHistoryQurchaseListener(this)
                .setOnQueryPurchasesAsyncListener(this)
                .build(UnityPlayerActivity.g_activity);
    }

    /**
     * Returns at once; the result arrives through onPurchaseCompleted, onPurchasePending,
     * onPurchaseCanceled, onPurchaseFailed or onPurchaseError.
     */
    public void OnPay(String sku)
    {
        log("OnPayAndroid : " + sku);
        billingSku=sku;
        googleBillingUtil.purchaseInApp(UnityPlayerActivity.g_activity, sku);
    }

    @Override
    public void onPurchaseCompleted(int responseCode, Purchase purchase) {
        log("[onPurchaseSuccess] 购买成功 responseCode: " + responseCode);
        // Records this order's state in the helper before Unity is told.
        GoogleBillingUtil.getInstance().updateStatus(purchase.getOrderId(), purchase.getPurchaseState());
        if(!autoVerifyAble) {
            verifyPurchaseUtil.verifyPurchase(responseCode, purchase, "拓展字段测试----");
        }
        // Each SKU in the purchase gets its own PaySuccessCallBack, so a purchase with two SKUs
        // notifies Unity twice; in debug builds the test user property is also set on every pass.
        for (String sku : purchase.getSkus()) {
            log("[onPurchaseSuccess] purchase sku: " + sku);
            if (UnityBridge.isDebug)
            {
                EasEvent.Event_UserSetOnce("is_purchase_test", "test");//上传事件当内购测试环境使用
            }
            UnityPlayer.UnitySendMessage("UnityBridge", "PaySuccessCallBack", sku);
        }
    }

    @Override
    public void onPurchasePending(int responseCode, Purchase purchase) {
        log("[onPurchaseCanceled] Purchase on Pending，等待用户完成购买");
        if(!autoVerifyAble) {
            verifyPurchaseUtil.verifyPurchase(responseCode, purchase);//验证订单
        }
        // Toasts need a Looper thread, so this and the other callbacks hand them to the UI thread
        // instead of showing them from the callback thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UnityPlayerActivity.g_activity, "Purchase on Pending，等待用户完成购买", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onPurchaseCanceled() {
        log("[onPurchaseCanceled] 取消购买");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UnityPlayerActivity.g_activity, "取消购买", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onPurchaseFailed(int responseCode) {
        log("[onPurchaseFailed] 购买失败 responseCode: " + responseCode);

        // For an item already owned, it queries in-app purchases again, with no toast; every other
        // failure code is only logged.
        if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
        {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    googleBillingUtil.queryPurchasesInApp();
                }
            });
        }

    }

    @Override
    public void onPurchaseError(String errorMsg) {
        log("[onPurchaseError] 购买出现异常");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UnityPlayerActivity.g_activity, "购买出现异常", Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public void onPurchaseHistoryResponse(String type, int responseCode, List<Purchase> historyPurchase)
    {
        // Only successful (code 0) in-app history is forwarded; other types and error codes send
        // nothing to Unity.
        if (responseCode == 0 && type.equals(BillingClient.SkuType.INAPP))
        {
            List<String> dataList = new ArrayList<>();
            JSONObject dataJson=new JSONObject();
            for (Purchase purchase : historyPurchase)
            {
                // Takes only the first SKU of each purchase.
                dataList.add(purchase.getSkus().get(0));
            }
            try {
                // The value is the list's toString, so Unity gets a string, not a JSON array: two
                // purchases give {"skus":"[skuA, skuB]"}.
                dataJson.putOpt("skus",dataList.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            UnityPlayer.UnitySendMessage("UnityBridge", "OnPurchaseHistoryResponse",dataJson.toString());
        }
    }

    /**
     * The query, unconsumed-order and consume callbacks are empty and exist only to satisfy the
     * listener interfaces.
     */
    @Override
    public void onQueryFail(int i, String s, List<SkuDetails> list) {

    }

    @Override
    public void onQuerySuccess(String s, List<SkuDetails> skuDetailsList) {

    }

    @Override
    public void onQueryError() {

    }

    @Override
    public void onQueryUnConsumeFail(int responseCode, String msg) {
    }

    @Override
    public void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> unConsumeList) {
    }

    @Override
    public void onConsumeFail(int responseCode, String msg) {
    }

    @Override
    public void onConsumeSuccess(String msg) {
    }


    @Override
    public void onSetupSuccess() {
        log("[onSetupSuccess] 初始化成功");
    }

    @Override
    public void onSetupFail(int responseCode) {
        log("[onSetupFail] 初始化失败 Fail Code : " + responseCode);
    }

    @Override
    public void onSetupError() {
        log("[onSetupError] 初始化错误");
    }

    @Override
    public void onVerifyFinish(GooglePurchase purchase) {
        // The price text is stripped to digits and dots before parsing: "US$4.99" becomes "4.99"
        // and then 4.99; if nothing numeric remains, parseDouble gets an empty string and throws.
        double mprice=Double.parseDouble(GetNumber(purchase.getPrice()));
        Log.e("Mylog", "PurchaseState="+purchase.getPurchaseState()+"  BillingResponse="+purchase.getBillingResponse()+" >>> getProductId="+purchase.getProductId()+"|price="+mprice+"|getPriceCurrencyCode="+purchase.getPriceCurrencyCode()+"|getOrderId="+purchase.getOrderId()+"|getPurchaseType="+purchase.getPurchaseType());

        // Sends prefix|productId|price|currency|orderId|purchaseType. The prefix is 0 for state 0
        // with billing response 0, 1 for state 0 with any other response, and 2 for state 1; any
        // other state sends nothing.
        if (purchase.getPurchaseState()== 0)//购买成功
        {
            if (purchase.getBillingResponse()==0)//首次购买
            {
                UnityPlayer.UnitySendMessage("UnityBridge", "OnPurchaseSuccess", "0|"+purchase.getProductId()+"|"+mprice+"|"+purchase.getPriceCurrencyCode()+"|"+purchase.getOrderId()+"|"+purchase.getPurchaseType());
            }else{//复购
                UnityPlayer.UnitySendMessage("UnityBridge", "OnPurchaseSuccess", "1|"+purchase.getProductId()+"|"+mprice+"|"+purchase.getPriceCurrencyCode()+"|"+purchase.getOrderId()+"|"+purchase.getPurchaseType());
            }

        } else if (purchase.getPurchaseState() == 1) {
            UnityPlayer.UnitySendMessage("UnityBridge", "OnPurchaseSuccess", "2|"+purchase.getProductId()+"|"+mprice+"|"+purchase.getPriceCurrencyCode()+"|"+purchase.getOrderId()+"|"+purchase.getPurchaseType());
        }
    }

    @Override
    public void onVerifyError(int responseCode, GooglePurchase purchase) {
        // Verification errors are only logged; Unity receives no message for them.
        Log.e("Mylog", "[onVerifyError] 订单验证出错 sku: " + purchase.getProductId()+"; responseCode: " + responseCode);
    }

    /**
     * Logs only when UnityBridge.isShowLog is true.
     */
    void log(String msg) {
        if(UnityBridge.isShowLog)
            Log.i("YiFans_PurchaseActivity", msg);
    }

    /**
     * Splits on every run of characters that are neither digits nor dots and joins the pieces,
     * keeping all digits and dots in order: "US$1,299.00" splits into "", "1", "299.00" and
     * becomes "1299.00".
     */
    public String GetNumber(String pStr) {
        Pattern p = Pattern.compile("[^0-9.]+"); // 正则表达式
        String[] strNum = p.split(pStr); // 分隔字符串
        String endStr = "";
        for (int i = 0; i < strNum.length; i++) {
            endStr += strNum[i];
        }
        return endStr;
    }


    /**
     * Both remaining callbacks are empty, so async purchase queries and repeat-consume notices are
     * ignored.
     */
    @Override
    public void onQueryPurchasesAsyncCallback(String type, List<Purchase> purchaseList) {
    }

    @Override
    public void onRepeatConsume(String msg) {

    }
}
