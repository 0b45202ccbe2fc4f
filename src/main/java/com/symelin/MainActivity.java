/*
 * Connects a Unity game to Android services: showing ads and setting them up through AdmobMgr, the
 * in-app review prompt, a Bluetooth check, and detecting where the install came from. onCreate
 * stores the instance in a static field that Inst() returns. It then runs CheckInstallTime, which
 * sets isInstallTime at once, and CheckInstallOrg, which sets isNonOrganic and s_orgStr later, in
 * the Install Referrer callback. checkIsFirstInstall, getIsOrganic and getInstallReferrer read
 * those shared fields, so their answers depend on whether that callback has run yet. Ad events
 * reach Unity on one path: AdmobMgr's IAdmobMessage callback builds a JSONObject, and callUnity
 * sends it through SendMessageToUnity.
 */
package com.symelin;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.musicgame.admobSDK.AdMobSdkEvent;
import com.musicgame.admobSDK.AdmobMgr;
import com.musicgame.admobSDK.IAdmobMessage;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Set again on each getBlueToothState call, and null when the device has no Bluetooth adapter.
     */
    private BluetoothAdapter bluetoothAdapter;//蓝牙适配器

    /**
     * Null until the first onCreate has run; after that it holds the most recently created
     * activity.
     */
    private static MainActivity inst;
    private Intent intent;

    //AdMob
    private boolean isAdmob;
    //================


    public static MainActivity Inst(){
        return inst;
    }

    /**
     * Assigned only in InitAdmob, and InitAdmobSDK dereferences it, so InitAdmob has to run before
     * any SDK setup.
     */
    private AdmobMgr admobMgr;
    //====================
    public void showNativeAd (){
        // Each show and hide method gets the manager from AdmobMgr.getInstance with this activity;
        // none of them reads the admobMgr field.
        AdmobMgr.getInstance(this).showNativeAd();
        Log.d("Unity","showNativeAd");
    }
    public void showInterAd (){

        AdmobMgr.getInstance(this).showInterAd();
        Log.d("Unity","showInterAd");
    }
    public void showOpenAd (){

        AdmobMgr.getInstance(this).showOpenAd();
        Log.d("Unity","showOpenAd");
    }
    public void showRewardAd (){

        AdmobMgr.getInstance(this).showRewardAd();
        Log.d("Unity","showRewardAd");
    }
    public void showBannerAd (){

        AdmobMgr.getInstance(this).showBannerAd();
        Log.d("Unity","showBannerAd");
    }
    public void hideBannerAd (){

        AdmobMgr.getInstance(this).hideBannerAd();
        Log.d("Unity","hideBannerAd");
    }

    //========================================

    @Override
    protected void onCreate(Bundle savedInstanceState) { //程序启动
        Log.d("Unity", "MainActivity On Create");
        super.onCreate(savedInstanceState);
        // SetUnityAdMetaData has an empty body, so this call currently has no effect.
        SetUnityAdMetaData();
        // inst is set before the install checks start, so Inst() already works while the referrer
        // callback is still pending.
        inst = this;
        // Runs synchronously. CheckInstallOrg only opens a connection, and its result arrives
        // later on a callback.
        CheckInstallTime();//检测安装方式
        CheckInstallOrg();
    }


    @Override
    protected void onResume() { //当程序启动或者复活回调
        super.onResume();
    }
    @Override
    protected void onPause() {//程序退后或者关闭回调
        super.onPause();
        AdmobMgr.getInstance(getBaseContext()).onPause();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {//程序杀掉回调
        super.onDestroy();
        AdmobMgr.getInstance(getBaseContext()).onDestroy();
    }


    //===============AdMob========================
    public void InitAdmob(){
        isAdmob = true;
        admobMgr = AdmobMgr.getInstance(getApplicationContext());

        TelephonyManager  systemService = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // The callback ignores consentError and calls InitAdmobSDK on every outcome; InitAdmobSDK
        // then returns early on its own if ads cannot be requested. invalidateOptionsMenu rebuilds
        // the menu when privacy options are required.
        admobMgr.gatherConsent(this, consentError -> {
            InitAdmobSDK();
            if (admobMgr.isPrivacyOptionsRequired()) {
                invalidateOptionsMenu();
            }
        });
    }

    private void InitAdmobSDK(){
        // Without consent to request ads, neither MobileAds nor AdmobMgr.Init is started.
        if (!admobMgr.canRequestAds()) {
            return;
        }
        // MobileAds.initialize is started from a new background thread. Its completion listener
        // logs each adapter and then calls AdmobMgr.Init.
        Thread thread = new Thread(() -> {
            MobileAds.initialize(getBaseContext(),initializationStatus -> {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (Map.Entry<String, AdapterStatus> entry : statusMap.entrySet()) {
                    String adapterClass = entry.getKey();
                    AdapterStatus status = entry.getValue();

                    String logMessage =
                            String.format(
                                    "Adapter name: %s, Description: %s, Latency: %d",
                                    adapterClass, status.getDescription(), status.getLatency());

                    Log.d("Test111", logMessage);
                }
                // Inside these lambdas, this refers to the enclosing MainActivity, so the activity
                // itself is handed to Init. The last argument is a constant semicolon-separated
                // list of comma-separated entries, passed through as is.
                AdmobMgr.getInstance(getBaseContext()).Init(getBaseContext(), this, new IAdmobMessage() {
                    @Override
                    public void onMessage(int type, Object message) {
                        //表示回传消息
                        AdMobSdkEvent event = (AdMobSdkEvent) message;
                        if(event != null){
                            // The JSON carries type plus every AdMobSdkEvent field. For example,
                            // type 2 becomes {"type":2,"adType":...,"revenue":"...",...}, and the
                            // placement key holds adNetworkPlacement.
                            JSONObject jsonObject = new JSONObject();
                            Log.e("Test111", "上传消息");
                            try {
                                jsonObject.put("type",type);
                                jsonObject.put("adType",event.adType);
                                // revenue and revenueMicros are sent as strings built with
                                // String.valueOf, not as JSON numbers.
                                jsonObject.put("revenue",String.valueOf(event.revenue));
                                jsonObject.put("revenueMicros",String.valueOf(event.revenueMicros));
                                jsonObject.put("adNetwork",event.adNetwork);
                                jsonObject.put("adUnitId",event.adUnitId);
                                jsonObject.put("displayName",event.displayName);
                                jsonObject.put("placement",event.adNetworkPlacement);
                                jsonObject.put("adError",event.adError);
                                jsonObject.put("adPlatform",event.adPlatform);
                            } catch (JSONException e) {
                                // A JSONException is rethrown unchecked, so it escapes onMessage
                                // instead of sending partial JSON.
                                throw new RuntimeException(e);
                            }
                            callUnity(jsonObject);

                        }
                    }
                }, "ca-app-pub-0000000000000000/0000000001,A,2300,0;ca-app-pub-0000000000000000/0000000002,A,2200,0;" +
                        "ca-app-pub-0000000000000000/0000000003,A,1900,1;ca-app-pub-0000000000000000/0000000004,A,1800,0;" +
                        "ca-app-pub-0000000000000000/0000000005,B,1600,0;ca-app-pub-0000000000000000/0000000006,B,1400,0;" +
                        "ca-app-pub-0000000000000000/0000000007,B,1100,1;ca-app-pub-0000000000000000/0000000008,B,800,0;" +
                        "ca-app-pub-0000000000000000/0000000009,A,600,0;ca-app-pub-0000000000000000/0000000010,A,400,0;" +
                        "ca-app-pub-0000000000000000/0000000011,B,200,0;"+
                        "ca-app-pub-0000000000000000/0000000012,1900,3;ca-app-pub-0000000000000000/0000000013,1100,3;"+
                        "ca-app-pub-0000000000000000/0000000014,900,3;ca-app-pub-0000000000000000/0000000015,700,3;"+
                        "ca-app-pub-0000000000000000/0000000016,1900,2;ca-app-pub-0000000000000000/0000000017,1900,4;");
            });
        });
        thread.start();

    }

    //内部评价弹窗
    public void OpenStoreRateInApp() {
        // A fresh ReviewManager is created on every call.
        ReviewManager reviewManager = ReviewManagerFactory.create(this);

        try {
            Task<ReviewInfo> request = reviewManager.requestReviewFlow();
            request.addOnCompleteListener((task) -> {
                // If the review request fails, the Play Store page for this package opens instead.
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = reviewManager.launchReviewFlow(MainActivity.this, reviewInfo);
                    flow.addOnCompleteListener((task2) -> {
                        Log.d("Unity", "OpenStoreRate launchReview  finished");
                    });
                    Log.d("Unity", "OpenStoreRate success");
                } else {
                    Intent storeintent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(storeintent);
                    Log.d("Unity", "OpenStoreRate other ");
                }
            });

        } catch (Exception e) {
            // Catches only exceptions thrown while the request is being set up. A failure of the
            // task itself goes to the else branch above.
            Intent storeintent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(storeintent);
            Log.d("Unity", "OpenStoreRateInApp");
        }
    }

    public boolean getBlueToothState(){
        // getDefaultAdapter returns null on devices without Bluetooth, which gives false here.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 设备不支持蓝牙时没有适配器
        if (bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }
//===================回调================
public void callUnity(JSONObject object) {
    // A null object is dropped without sending anything.
    if(object != null)
        SendMessageToUnity(object.toString());
}

    public void SendMessageToUnity(String str) {
        // Logs every message at error level whatever isTest is, then calls OnMsgCallback on the
        // Unity object SdkCallback.
        Log.e("Test111", "发送:" + str);
        //调用unity函数
        UnityPlayer.UnitySendMessage("SdkCallback", "OnMsgCallback", str);
    }

    //=====================测试调试=========
    boolean isTest = false;
    /**
     * Writes only when isTest is true. isTest starts false, so every Loge call is silent by
     * default.
     */
    void Loge(String tag, String msg)
    {
        if (isTest)
        {
            Log.e(tag, msg);
        }
    }
    //=======================================================================


    boolean isInstallTime = false;//默认false 大于12小时 或更新  true小于12小时
    /**
     * Written from the referrer callback. Until that runs, readers see false.
     */
    boolean isNonOrganic = false;//true 非自然量（广告来源），false 自然量或未知
    /**
     * Set true only after a referrer string has been read and classified.
     */
    boolean isTimeAction = false;//安装打点动作

    //==============调用方法==============================================================================================
    public boolean checkIsFirstInstall() {//判断是否12小时内首次安装，且为自然量
        // Returns true only if the referrer was not classed as ad-sourced and CheckInstallTime
        // found a fresh, never-updated install. Before the referrer callback arrives, isNonOrganic
        // is still false, so an early call treats the install as organic.
        if (isNonOrganic == false) {//自然量
            if ((isInstallTime) ) {
                return true;
            }
            return false;
        }
        // Reached only when the referrer was classed as ad-sourced.
        Loge("UnityNation", "UnityGetValueisInstallTime :" + isInstallTime + "!isNonOrganic :" + !isNonOrganic);
        return false;
    }



    /**
     * Cleared at the start of each isNonOrganicReferrer call, then set to the label of the rule
     * that matched.
     */
    String s_orgStr = "";
    /**
     * Returns the short source label chosen by isNonOrganicReferrer, not the raw referrer, which
     * is kept in referrerUrl. The label is empty until the referrer callback has run.
     */
    public String getInstallReferrer() {
        Loge("UnityNation", "getInstallReferrer dadian string :" + s_orgStr);
        return s_orgStr;
    }
    /**
     * The field isNonOrganic is true for ad-sourced installs, so this returns its negation: true
     * means organic or unknown.
     */
    public boolean getIsOrganic(){//如果是自然量
        Loge("UnityNation", "getInstallReferrer dadian boolean:" + (!isNonOrganic));
        return !isNonOrganic;
    }
    public void SetUnityAdMetaData(){
    }

    public void CheckInstallTime() {
        // Reset first, so a failed package lookup leaves the install counted as not fresh.
        isInstallTime = false;
        try {
            // 获取包管理器
            PackageManager packageManager = getPackageManager();
            // 获取应用程序信息
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // 获取首次安装时间
            long firstInstallTime = packageInfo.firstInstallTime;

            // 获取当前时间
            long currentTime = System.currentTimeMillis();
            Loge("UnityNation", "currentTime:" + currentTime);
            // 计算首次安装时间与当前时间的时间差
            long timeDifference = currentTime - firstInstallTime;
            Loge("UnityNation", "timeDiff:" + timeDifference);
            // 12*60*60*1000 is 43,200,000 ms and fits in an int. For example, an install 2 hours
            // ago gives 7,200,000, which is in range. A negative difference, where the clock reads
            // earlier than the install time, is out of range.
            boolean isRange = (timeDifference >= 0 && timeDifference <= (12 * 60 * 60 * 1000));
            Loge("UnityNation", "isRange:" + isRange);
            Loge("UnityNation", "firstInstallTime:" + packageInfo.firstInstallTime);
            Loge("UnityNation", "lastUpdateTime:" + packageInfo.lastUpdateTime);
            // Equal first-install and last-update times mean the app has not been updated since it
            // was installed. Both this and the 12-hour range must hold.
            if ((packageInfo.firstInstallTime == packageInfo.lastUpdateTime) && isRange) {//小于等于12小时
                isInstallTime = true;
            }
            Loge("UnityNation", " isInstallTime :" + isInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException leaves isInstallTime false.
            e.printStackTrace();
        }
    }

//==============================================================================================
    public void CheckInstallOrg(){
        // Both flags are cleared before the asynchronous connection, so a response other than OK
        // leaves them false.
        isNonOrganic = false;
        isTimeAction = false;

        Loge("UnityNation", "CheckInstallOrg start");
        // Built with the context held in MyApplication.instance, not with this activity.
        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(MyApplication.instance).build();
        Loge("UnityNation", "CheckInstallOrg end");
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only OK updates the flags. Other codes, and a RemoteException, leave
                // isNonOrganic false and isTimeAction false.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // 连接设置成功
                        try {
                            // 获取安装来源
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            // 在这里处理安装来源信息
                            referrerUrl  = response.getInstallReferrer();
                            Loge("UnityNation", referrerUrl);
                            // Besides the boolean, this call sets s_orgStr as a side effect.
                            isNonOrganic = isNonOrganicReferrer(referrerUrl);
                            if(isNonOrganic){
                                Loge("UnityNation", "isTrue"+referrerUrl);
                            }else{
                                Loge("UnityNation", "IsFalse"+referrerUrl);

                            }
                            isTimeAction = true;
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // 当前设备不支持该功能
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // 服务不可用
                        break;
                }
                // Closed after every response code, including OK after a RemoteException.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }
    String referrerUrl = "";
    /**
     * Checks run in order, and the first match decides. For example,
     * "utm_source=google-play&utm_medium=organic" gives false with label "google-play", while
     * "utm_source=fb&utm_campaign=spring" gives true with label "spring".
     */
    public boolean isNonOrganicReferrer(String s) {
        s_orgStr = "";
        Loge("UnityNation", "ssssss"+s);
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        // 分割 Install Referrer 中的参数
        if (s.contains("gclid")) {
            s_orgStr = "gclid";
            Loge("UnityNation", "s.contains :" + s);
            return true;
        }

        if(s.contains("adjust")){
            s_orgStr = "adjust";
            Loge("UnityNation", "s.contains :" + s);
            return true;
        }

        // There is no URL decoding. A pair like "a=b=c" keeps only "b", a key without "=" maps to
        // "", and when a key repeats, the later value wins.
        String[] params = s.split("&");
        // 将参数转换为键值对，并存储到 Map 中
        Map<String, String> paramMap = new HashMap<>();
        for (int i = 0; i < params.length; i++) {
            String[] keyValue = params[i].split("=");
            paramMap.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        // 检查关键字段以判断是否为自然流量
        String utmMedium = paramMap.get("utm_medium");
        String utmSource = paramMap.get("utm_source");
        // An exact, case-sensitive match on "organic". The label prefers utm_source and falls back
        // to the medium.
        if (!TextUtils.isEmpty(utmMedium) && TextUtils.equals(utmMedium, "organic")) {
            Loge("UnityNation", "utm_medium :" + utmMedium);
            s_orgStr = utmMedium;
            if(!TextUtils.isEmpty(utmSource)){
                s_orgStr = utmSource;
            }
            return false;
        }

        String utmCampaign = paramMap.get("utm_campaign");
        // All three conditions need a non-empty utm_source. "(not%20set)" matches only the encoded
        // form, because the string is never decoded.
        if ((!TextUtils.isEmpty(utmSource) && utmSource.contains("facebook")) //facebook广告来源
                ||(!TextUtils.isEmpty(utmSource) && utmSource.contains("(not%20set)")) //空量
                ||(!TextUtils.isEmpty(utmSource) && !TextUtils.isEmpty(utmCampaign)) //广告量
        ) {


            Loge("UnityNation", "utm_source.contains :" + utmSource);

            if (!TextUtils.isEmpty(utmCampaign)) {
                Loge("UnityNation", "utm_campaign.contains :" + utmCampaign);
            }
            // The label is utm_source, replaced by utm_campaign when both are non-empty.
            s_orgStr = utmSource;

            if(!TextUtils.isEmpty(utmSource)){
                if(!TextUtils.isEmpty(utmCampaign)){
                    s_orgStr = utmCampaign;
                }
            }
            return true;
        }

        // Any other referrer, for example a lone utm_source with no campaign, counts as organic
        // and leaves the label empty.
        return false;
    }


}
