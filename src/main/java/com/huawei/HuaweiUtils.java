/*
 * Bridges a Cocos2d-x Lua game to the HMS account, games, in-app purchase, update and reward-ad
 * SDKs through static methods, and reports results back by passing integer Lua callback IDs and
 * strings to ToolUtils. Login first tries silent sign-in and otherwise opens a sign-in activity,
 * whose result returns through onActivityResult. It then fetches the current player, which starts
 * a 15-minute heartbeat timer and, on the first successful login, creates the IAP client and
 * replays owned purchases. Payments launch a purchase activity under request code 4002 and pass
 * purchase data to deliverProduct. Callback IDs, the player ID, the IAP client and the reward ad
 * live in static fields that all these paths share.
 */
package com.huawei;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.common.CipherUtil;
import com.huawei.common.ExceptionHandle;
import com.huawei.common.IapApiCallback;
import com.huawei.common.IapRequestHelper;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.result.HuaweiIdAuthResult;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.dorrinex.App;
import com.dorrinex.utils.ToolUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiUtils {
    /**
     * Heartbeat period in milliseconds: 15 * 60 * 1000 = 900000. It is used as both the first
     * delay and the repeat interval, so the first tick comes 15 minutes after login.
     */
    private static final int HEARTBEAT_TIME = 15 * 60 * 1000;
    /**
     * Activity taken from App in init; used later as the context for IAP error handling in the
     * isEnvReady failure path.
     */
    private Cocos2dxActivity gameContext = null;
    private static HuaweiUtils instance = null;
    /**
     * Set only after getCurrentPlayer succeeds; gamePlayExtra, gameBegin and gameEnd treat an
     * empty value as not logged in and stop early.
     */
    private static String playerId = null;
    private static String sessionId = null;
    /**
     * Lua callback IDs stored per request, where -1 means none is registered. The player success
     * handler resets loginsuccessfunc to -1 after one use, so a later player fetch does not call
     * it again.
     */
    private static int loginsuccessfunc = -1;
    private static int loginfailfunc = -1;
    private static int paysuccessfunc = -1;
    private static int payfailfunc = -1;
    private static int uploadfunc = -1;
    /**
     * Callback IDs for the latest ad load and show. Each new request overwrites them, so listeners
     * from an earlier request report to the newest IDs.
     */
    private static int playvideoadfunc;
    private static int loadvideoadsuccess;
    private static int loadvideoadfail;
    private static final int SIGN_IN_INTENT = 3000;
    /**
     * Created lazily after the first login success. productPay and queryPurchases pass it to
     * IapRequestHelper, so purchases depend on a completed login.
     */
    private static IapClient mClient = null;
    /**
     * Built once in init with the fixed ad slot ID rewardid and reused for every load and show.
     */
    private static RewardAd rewardedAd = null;
    private static String rewardid = "z0j90llc6a";
    /**
     * Guards the anti-addiction init and reward-ad creation in init so they run at most once per
     * process.
     */
    private static boolean sAdInit = false;
    private static boolean sAudit = false;
    private static boolean sReinit = false;
    private static String TAG = "HuaweiUtils";
    /**
     * Lua callback that receives JSON tip and login-notice messages from the player failure path
     * and from MyAntiCallback; it is public so other code can set or clear it.
     */
    public static int walkupCallBack = -1;

    /**
     * Event codes sent to the play callback as decimal strings; for example, an opened ad yields
     * "30000".
     */
    public static final int MSG_VIDEO_AD_SHOW = 30000;
    public static final int MSG_VIDEO_AD_CLICKED = 40000;
    public static final int MSG_VIDEO_AD_COMPLETE = 60000;
    public static final int MSG_VIDEO_AD_ERROR = 50000;
    public static final int MSG_VIDEO_AD_CLOSED = 70000;
    public static final int MSG_VIDEO_AD_REWARD = 80000;
    public static final int MSG_VIDEO_AD_SKIPPED = 90000;
    public static final int MSG_AD_ERROR = 100000;
    /**
     * Created in the player success listener. The heartbeat TimerTask runs on the Timer's own
     * thread and posts to this handler, so gamePlayExtra runs on the handler's thread instead.
     */
    private static Handler handler;
    private static Timer heartbeatTimer;

    /**
     * Lazy singleton: init builds the instance on the first call and does nothing afterward.
     */
    public static HuaweiUtils getInstance() {
        init();
        return instance;
    }

    /**
     * The first call stores the App activity, initialises the anti-addiction app params and the
     * reward ad, then starts an update check. Later calls return at once because instance is
     * already set.
     */
    public static void init() {
        if (instance == null) {
            instance = new HuaweiUtils();
            instance.gameContext = App.getInstance().getContext();

            //huawei初始化
            if (!sAdInit) {
                JosAppsClient appsClient = JosApps.getJosAppsClient(App.getInstance().getContext());
                appsClient.init(new AppParams(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME, new MyAntiCallback()));
                if (rewardedAd == null) {
                    rewardedAd = new RewardAd(App.getInstance().getContext(), rewardid);
                }
                sAdInit = true;
            }
            checkUpdate();
        }
    }

    /**
     * Receives the result of checkAppUpdate. Only onUpdateInfo with an ApkUpgradeInfo extra leads
     * to a dialog; every other path only logs.
     */
    private static class UpdateCallBack implements CheckUpdateCallBack {
        private Cocos2dxActivity apiActivity;
        private UpdateCallBack(Cocos2dxActivity topActivity) {
            apiActivity = topActivity;
        }


        @Override
        public void onUpdateInfo(Intent intent) {
            if (intent != null) {
                // The update SDK stores its result under this key; a missing extra or a
                // non-ApkUpgradeInfo value is treated as no update.
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                if (info instanceof ApkUpgradeInfo) {
                    showLog("check update success");
                    AppUpdateClient client = JosApps.getAppUpdateClient(apiActivity);
                    // Shows the update dialog on the activity this callback was built with.
                    client.showUpdateDialog(
                            apiActivity,
                            (ApkUpgradeInfo) info, false);
                } else {
                    showLog("no update");
                }
            }
        }

        @Override
        public void onMarketInstallInfo(Intent intent) {
            // This callback and the two store error callbacks below only log, so a failed check is
            // never reported to the game.
            Log.w("AppUpdateManager", "info not instanceof ApkUpgradeInfo");
            showLog("check update failed");
        }

        @Override
        public void onMarketStoreError(int responseCode) {
            showLog("check update failed");
        }

        @Override
        public void onUpdateStoreError(int responseCode) {
            showLog("check update failed");
        }
    }

    public static void showLog(String msg)
    {
        // Logs at error level under TAG, and is used for routine status messages as well as
        // failures.
        Log.e(TAG,msg);
    }


    public static void checkUpdate()
    {
        // Asynchronous; the outcome arrives in UpdateCallBack on the same App activity.
        AppUpdateClient client = JosApps.getAppUpdateClient(App.getInstance().getContext());
        client.checkAppUpdate(App.getInstance().getContext(), new UpdateCallBack(App.getInstance().getContext()));
    }

    /**
     * 登录
     * @param onsuccess 登录成功后的回调地址
     * @param onfail 登录失败后的回调地址
     * @param upload 上传数据功能
     * @param callback 实名验证回调
     */
    public static void doLogin(int onsuccess, int onfail,int upload,int callback)
    {
        // All four callback IDs are stored before signing in, because the async listeners below
        // and getCurrentPlayer read them from these static fields.
        loginsuccessfunc = onsuccess;
        loginfailfunc = onfail;
        uploadfunc = upload;
        walkupCallBack = callback;
        //实名认证初始化
        JosAppsClient appsClient = JosApps.getJosAppsClient(App.getInstance().getContext());
        // Re-runs the anti-addiction init on each login after walkupCallBack is set, so
        // MyAntiCallback can report through it.
        appsClient.init(new AppParams(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME, new MyAntiCallback()));
        HiAd.getInstance(App.getInstance().getContext()).enableUserInfo(true);
        // 初始化时判断是否获取用户帐号
        Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.getService(
                App.getInstance().getContext(), getHuaweiIdParams()).silentSignIn();
        // Silent sign-in succeeds without UI when an authorised account exists. On success the
        // account is stored in SignInCenter and the player fetch starts.
        authHuaweiIdTask.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId authHuaweiId) {
                showLog("signIn success");
                showLog("display:" + authHuaweiId.getDisplayName());
                SignInCenter.get().updateAuthHuaweiId(authHuaweiId);
                getCurrentPlayer();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only ApiException failures fall back to the interactive sign-in; other
                // exceptions end here with no callback to Lua.
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    showLog("signIn failed:" + apiException.getStatusCode());
                    showLog("start getSignInIntent");
                    // Opens the sign-in activity; its result comes back through onActivityResult
                    // under SIGN_IN_INTENT.
                    signInNewWay();
                }
            }
        });
    }

    public static void productPay(String productData,int succfunc, int failfunc)
    {
        // productData must be JSON with an integer "productNo"; for example, {"productNo":101}
        // becomes product ID "101" for a consumable purchase.
        paysuccessfunc = succfunc;
        payfailfunc = failfunc;
        Log.e(TAG,productData);
        int productId;
        try
        {
            JSONObject productInfo = new JSONObject(productData);
            productId = productInfo.getInt("productNo");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // Malformed JSON, or a productNo that is missing or not an integer, reports failure to
            // Lua with an empty string and sends no request.
            ToolUtils.getInstance().runLuaFunc(payfailfunc,"");
            return;
        }

        String productID = Integer.toString(productId);
        // mClient must already have been created by a successful login.
        IapRequestHelper.createPurchaseIntent(mClient, productID, IapClient.PriceType.IN_APP_CONSUMABLE,
                new IapApiCallback<PurchaseIntentResult>() {
                    @Override
                    public void onSuccess(PurchaseIntentResult result) {
                        if (null == result) {
                            Log.e(TAG, "result is null");
                            return;
                        }
                        Status status = result.getStatus();
                        if (null == status) {
                            Log.e(TAG, "status is null");
                            return;
                        }
                        // Launches the purchase activity with request code 4002; its outcome is
                        // handled in onActivityResult.
                        IapRequestHelper.startResolutionForResult(App.getInstance().getContext(), status, 4002);
                    }

                    @Override
                    public void onFail(Exception e) {
                        // ExceptionHandle maps the exception to a return code, where 0 means there
                        // is nothing more to do here.
                        int returnCode = ExceptionHandle.handle(App.getInstance().getContext(), e);
                        if (0 != returnCode) {
                            Log.e(TAG, "createPurchaseIntent, returnCode: " + returnCode);
                            // 商品已拥有，先查询未消耗的购买
                            if (60051 == returnCode) {
                                // This return code restarts the owned-purchase scan from the first
                                // page by passing a null token.
                                queryPurchases(null);
                            }
                        }
                    }
                });
    }

    /**
     * Pages through owned consumable purchases. Each page's items are delivered, then a non-empty
     * continuation token requests the next page, until the token comes back empty.
     */
    private static void queryPurchases(String continuationToken) {
        IapRequestHelper.obtainOwnedPurchases(mClient, IapClient.PriceType.IN_APP_CONSUMABLE, continuationToken,
                new IapApiCallback<OwnedPurchasesResult>() {
                    @Override
                    public void onSuccess(OwnedPurchasesResult result) {
                        if (null == result) {
                            Log.e(TAG, "obtainOwnedPurchases result is null");
                            return;
                        }
                        Log.i(TAG, "obtainOwnedPurchases, success");
                        if (null != result.getInAppPurchaseDataList()) {
                            List<String> purchaseDataList = result.getInAppPurchaseDataList();
                            List<String> signatureList = result.getInAppSignature();
                            // The purchase data and signature lists are read in parallel by index,
                            // so entry i of one must pair with entry i of the other.
                            for (int i = 0; i < purchaseDataList.size(); i++) {
                                String purchaseData = purchaseDataList.get(i);
                                String signature = signatureList.get(i);
                                deliverProduct(purchaseData, signature);
                            }
                        }
                        if (!TextUtils.isEmpty(result.getContinuationToken())) {
                            queryPurchases(result.getContinuationToken());
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        Log.e(TAG, "obtainOwnedPurchases, type=" + IapClient.PriceType.IN_APP_CONSUMABLE + ", " + e.getMessage());
                        ExceptionHandle.handle(App.getInstance().getContext(), e);
                    }
                });
    }

    private static void deliverProduct(String purchaseData,String signature)
    {
        if (uploadfunc != -1)
        {
            // The upload callback gets the raw data and signature as JSON before the signature
            // check. It is not reset, so every delivered purchase reaches the same callback.
            ToolUtils.getInstance().runLuaFuncNoRemove(uploadfunc,packageJsonData(purchaseData, signature));
        }
        // Verifies purchaseData against signature with the public key from CipherUtil; the data is
        // parsed only when the check passes.
        boolean success = CipherUtil.doCheck(purchaseData, signature, CipherUtil.getPublicKey());
        if (success) {
            try {
                InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(purchaseData);
                int purchaseState = inAppPurchaseData.getPurchaseState();
                // Purchase state 0 continues; any other state returns without further work.
                if (purchaseState != 0) {
                    return;
                }
                String token = inAppPurchaseData.getPurchaseToken();
                String productId = inAppPurchaseData.getProductId();
                return;
            } catch (JSONException e) {
                Log.e(TAG, "delivery:" + e.getMessage());
            }
        } else {
            Log.e(TAG, "delivery:verify signature fail");
        }
    }

    public static void onExit(int func)
    {
        // Delegates to gameEnd, which always runs func.
        gameEnd(func);
    }

    /**
     * 将购买数据和签名打包成json字符串
     */
    private static String packageJsonData(String purchaseData,String signature)
    {
        // Produces {"InAppPurchaseData":..., "InAppDataSignature":...}. A JSONException is only
        // printed, and the partly filled object is still returned.
        JSONObject jsonData = new JSONObject();
        try
        {
            jsonData.put("InAppPurchaseData",purchaseData);
            jsonData.put("InAppDataSignature",signature);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return jsonData.toString();
    }

    public static HuaweiIdAuthParams getHuaweiIdParams() {
        // Builds the default game sign-in params, which both silent and interactive sign-in use,
        // so both flows request the same access.
        return new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME)
                .createParams();
    }

    public static void signInNewWay() {
        HuaweiIdAuthParams authParams = getHuaweiIdParams();
        Intent intent = HuaweiIdAuthManager.getService(App.getInstance().getContext(), authParams).getSignInIntent();
        App.getInstance().getContext().startActivityForResult(intent,SIGN_IN_INTENT);
    }

    /**
     * Must receive the activity's results: request code 3000 goes to sign-in handling, 4002 to
     * purchase handling, and any other code is only logged.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (SIGN_IN_INTENT == requestCode)
        {
            handleSignInResult(data);
            return;
        }
        Log.e(TAG,"onActivityResult" + Integer.toString(requestCode));
        if (requestCode == 4002) {
            if (null == data) {
                Log.e(TAG, "data is null");
                return;
            }

            // Parses the purchase outcome out of the returned intent.
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(App.getInstance().getContext()).parsePurchaseResultInfoFromIntent(data);
            Log.e(TAG,"returncode:" + Integer.toString(purchaseResultInfo.getReturnCode()));
            // Return codes -1 and 60051 rescan owned purchases from the start, 0 delivers this
            // purchase directly, and any other code is dropped.
            switch (purchaseResultInfo.getReturnCode()) {
                case -1:
                case 60051:
                    queryPurchases(null);
                    break;
                case 0:
                    deliverProduct(purchaseResultInfo.getInAppPurchaseData(), purchaseResultInfo.getInAppDataSignature());
                    break;
                default:
                    break;
            }
        }
    }

    private static void handleSignInResult(Intent intent) {
        showLog("handleSignInResult");
        if (null == intent) {
            showLog("signIn inetnt is null");
            return;
        }
        // The sign-in result arrives as a JSON string extra; a missing or empty value means there
        // is nothing to do.
        String jsonSignInResult = intent.getStringExtra("HUAWEIID_SIGNIN_RESULT");
        if (TextUtils.isEmpty(jsonSignInResult)) {
            showLog("SignIn result is empty");
            return;
        }
        showLog(jsonSignInResult);
        try {
            HuaweiIdAuthResult signInResult = new HuaweiIdAuthResult().fromJson(jsonSignInResult);
            // Status code 0 means success and continues exactly as silent sign-in does: store the
            // account, then fetch the player.
            if (signInResult.getStatus().getStatusCode() == 0) {
                showLog("Sign in success.");
                showLog("Sign in result: " + signInResult.toJson());
                SignInCenter.get().updateAuthHuaweiId(signInResult.getHuaweiId());
                getCurrentPlayer();
            } else {
                showLog("Sign in failed: " + signInResult.getStatus().getStatusCode());
            }
        } catch (JSONException e) {
            showLog("Failed to convert json from signInResult.");
        }
    }

    public static void getCurrentPlayer()
    {
        // Success records playerId, restarts the heartbeat and reports the login to Lua; failure
        // reports the return code.
        PlayersClientImpl client = (PlayersClientImpl) Games.getPlayersClient(App.getInstance().getContext());

        Task<Player> task = client.getCurrentPlayer();
        task.addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                String info = "display:" + player.getDisplayName() + "\n" +
                        "playerId:" + player.getPlayerId() + "\n" +
                        "playerLevel:" + player.getLevel() + "\n" +
                        "timestamp:" + player.getSignTs() + "\n" +
                        "playerSign:" + player.getPlayerSign();
                showLog(info);
                playerId = player.getPlayerId();
                // A new Handler is made on each success, replacing the one the timer posts to.
                handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        gamePlayExtra();
                    }
                };
                // Cancels an earlier timer so repeated logins do not stack heartbeats.
                if (heartbeatTimer != null) {
                    heartbeatTimer.cancel();
                }
                heartbeatTimer = new Timer();
                heartbeatTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        //发送消息
                        Message message = new Message();
                        // An empty Message is enough, because handleMessage ignores its content
                        // and just calls gamePlayExtra.
                        handler.sendMessage(message);
                    }
                }, HEARTBEAT_TIME, HEARTBEAT_TIME);
                // JSON for the Lua login callback, with the fields ts, playerId, playerLevel,
                // gameAuthSign and displayName taken from the player and its signature.
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("ts",player.getSignTs());
                    jsonData.put("playerId",player.getPlayerId());
                    jsonData.put("playerLevel",player.getLevel());
                    jsonData.put("gameAuthSign",player.getPlayerSign());
                    jsonData.put("displayName",player.getDisplayName());
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Runs only on the first success after doLogin. The IAP client is created once
                // and, when the environment is ready, owned purchases are replayed through
                // queryPurchases.
                if (loginsuccessfunc != -1)
                {
                    ToolUtils.getInstance().runLuaFunc(loginsuccessfunc,jsonData.toString());
                    loginsuccessfunc = -1;
                    if (mClient == null) {
                        mClient = Iap.getIapClient(App.getInstance().getContext());
                        IapRequestHelper.isEnvReady(mClient, new IapApiCallback<IsEnvReadyResult>() {
                            @Override
                            public void onSuccess(IsEnvReadyResult result) {
                                Log.e(TAG,"isEnvReady success");
                                queryPurchases(null);
                            }

                            @Override
                            public void onFail(Exception e) {
                                Log.e(TAG,"isEnvReady fail, "+ e.getMessage());
                                ExceptionHandle.handle(instance.gameContext, e);
                            }
                        });
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    // For example, status code N yields info "rtnCode:N", which is sent as
                    // {"rtnCode":N} to loginfailfunc and embedded in a tip message for
                    // walkupCallBack.
                    String info = "rtnCode:" + ((ApiException)e).getStatusCode();
                    showLog(info);
                    JSONObject jsonData = new JSONObject();
                    try {
                        jsonData.put("rtnCode",((ApiException)e).getStatusCode());
                    }catch (JSONException jsonException)
                    {
                        jsonException.printStackTrace();
                    }
                    if (loginfailfunc != -1)
                    {
                        ToolUtils.getInstance().runLuaFuncNoRemove(loginfailfunc,jsonData.toString());
                    }
                    if (walkupCallBack != -1)
                    {
                        ToolUtils.getInstance().runLuaFuncNoRemove(walkupCallBack,
                        "{\"action\":\"tip\", \"title\":\"游戏温馨提示\", \"content\":\"" + info + "\"}");
                    }
                    return;
                }
            }
        });
    }

    public static void gamePlayExtra() {
        // Heartbeat target; returns early until a player ID is known.
        if (TextUtils.isEmpty(playerId)) {
            showLog("gamePlayExtra GetCurrentPlayer first.");
            return;
        }
    }

    public static void showFloatWindowNewWay() {
        // 显示浮标
        if (Games.getBuoyClient(App.getInstance().getContext()) != null) {
            Games.getBuoyClient(App.getInstance().getContext()).showFloatWindow();
        }
    }

    public static void gameBegin(String roleId)
    {
        // Shows the floating button before any check, so it appears even when playerId is empty or
        // sAudit is set.
        showFloatWindowNewWay();
        if (TextUtils.isEmpty(playerId)) {
            showLog("gameBegin GetCurrentPlayer first.");
            return;
        }
        if (sAudit) {
            showLog("player is audit");
            return;
        }
    }

    public static void gameEnd(int func)
    {
        // Every path calls func with an empty string; the playerId and sessionId checks only
        // decide which message is logged first.
        if (TextUtils.isEmpty(playerId)) {
            showLog("gameEnd GetCurrentPlayer first.");
            ToolUtils.getInstance().runLuaFunc(func,"");
            return;
        }

        if (TextUtils.isEmpty(sessionId)) {
            showLog("SessionId is empty.");
            ToolUtils.getInstance().runLuaFunc(func,"");
            return;
        }
        ToolUtils.getInstance().runLuaFunc(func,"");
    }

    public static void hideFloatWindowNewWay() {
        if (Games.getBuoyClient(App.getInstance().getContext()) != null) {
            Games.getBuoyClient(App.getInstance().getContext()).hideFloatWindow();
        }
    }

    public static void doAgree(int agreesuc,int agreefail)
    {
        // Always reports "success" to agreesuc, then enables user info for ads.
        ToolUtils.getInstance().runLuaFunc(agreesuc,"success");
        HiAd.getInstance(App.getInstance().getContext()).enableUserInfo(true);
    }

    public static void requestVideoAd(String adId,int success,int fail)
    {
        // The load result reaches Lua through these two stored IDs, which the listener below reads
        // when the load finishes.
        loadvideoadsuccess = success;
        loadvideoadfail = fail;
        HiAd.getInstance(App.getInstance().getContext()).enableUserInfo(true);
        // A missing ad, or a call within 500 ms of the last accepted call, fails at once without
        // loading.
        if (rewardedAd == null || isFastClick())
        {
            ToolUtils.getInstance().runLuaFunc(loadvideoadfail,"");
            return;
        }

        RewardAdLoadListener rewardAdLoadListener = new RewardAdLoadListener() {
            @Override
            public void onRewardAdFailedToLoad(int errorCode) {
                Log.e(TAG,"onRewardAdFailedToLoad error:" + errorCode);
                ToolUtils.getInstance().runLuaFunc(loadvideoadfail,"");
            }

            @Override
            public void onRewardedLoaded() {
                ToolUtils.getInstance().runLuaFunc(loadvideoadsuccess,"");
            }
        };
        rewardedAd.loadAd(new AdParam.Builder().build(), rewardAdLoadListener);
    }

    public static void playVideoAd(int func)
    {
        // Ad events are forwarded to func as MSG_ code strings; an ad that is not loaded reports
        // MSG_VIDEO_AD_ERROR without being shown.
        playvideoadfunc = func;
        if (rewardedAd == null || !rewardedAd.isLoaded())
        {
            ToolUtils.getInstance().runLuaFuncNoRemove(playvideoadfunc,Integer.toString(MSG_VIDEO_AD_ERROR));
            return;
        }
        rewardedAd.show(App.getInstance().getContext(), new RewardAdStatusListener() {
            @Override
            public void onRewardAdFailedToShow(int errorCode) {
                ToolUtils.getInstance().runLuaFuncNoRemove(playvideoadfunc,Integer.toString(MSG_VIDEO_AD_ERROR));
            }

            @Override
            public void onRewardAdOpened() {
                ToolUtils.getInstance().runLuaFuncNoRemove(playvideoadfunc,Integer.toString(MSG_VIDEO_AD_SHOW));
            }

            @Override
            public void onRewardAdClosed() {
                ToolUtils.getInstance().runLuaFuncNoRemove(playvideoadfunc,Integer.toString(MSG_VIDEO_AD_CLOSED));
            }

            @Override
            public void onRewarded(Reward reward) {
                // CLOSED follows from onRewardAdClosed, when the ad leaves the screen.
                ToolUtils.getInstance().runLuaFuncNoRemove(playvideoadfunc,Integer.toString(MSG_VIDEO_AD_COMPLETE));
            }
        });
    }
    /**
     * Time of the last call that isFastClick let through; it starts at 0, so the first call
     * passes.
     */
    private static long mLastClickTime = 0;
    private static final long CLICK_INTERVAL = 500;
    /**
     * Throttle example: with the last accepted call at 1000 ms, a call at 1300 ms returns true and
     * keeps the stamp, while a call at 1600 ms returns false and moves the stamp to 1600.
     */
    protected static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastClickTime < CLICK_INTERVAL) {
            return true;
        } else {
            mLastClickTime = currentTime;
        }
        return false;
    }

    /**
     * Anti-addiction hook passed to the app init. When the SDK asks the game to exit, it sends
     * walkupCallBack a "login" action with a notice that minors may only play on Friday to Sunday
     * and public holidays from 20:00 to 21:00.
     */
    public static class MyAntiCallback implements AntiAddictionCallback {
        @Override
        public void onExit() {
            if (walkupCallBack != -1)
            {
                ToolUtils.getInstance().runLuaFuncNoRemove(walkupCallBack,
                        "{\"action\":\"login\", \"title\":\"游戏温馨提示\", \"content\":\"根据国家防沉迷通知的相关要求，由于您是未成年人，仅能在周五，周六，周日及法定节假日20时至21时进入游戏。\"}");
            }
        }
     }
}
