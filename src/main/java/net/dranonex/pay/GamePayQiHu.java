/*
 * Connects the game's payment and exit hooks to the Matrix SDK, covering login, account switching,
 * user-info lookup, payment and the quit dialog. onActivityCreate registers the SDK callback,
 * starts a login and reports fixed role data. A successful login or account switch yields an
 * access token, and getUserInfo uses it to fetch and store the user. pay blocks its calling thread
 * while the UI thread runs doSdkPay, and mPayCallback ends the wait by setting payResult and then
 * the volatile payReturn flag. exitCheck opens the quit dialog, and mQuitCallback may end the
 * process.
 */
package net.dranonex.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.HashMap;

import net.dranonex.game.GameActivity;
import net.dranonex.pay.payment.QihooPayInfo;
import net.dranonex.pay.utils.ProgressUtil;
import net.dranonex.pay.utils.QihooUserInfo;
import net.dranonex.pay.utils.QihooUserInfoListener;
import net.dranonex.pay.utils.QihooUserInfoTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePayQiHu extends net.dranonex.game.GamePay {
	
	 public  String TAG ="360SDK";

	 /**
	  * Key prefix of the current purchase; getKeyValue looks up payPoint plus ".name", ".hepayId"
	  * and ".price" to build the order.
	  */
	 public String payPoint;

	 /**
	  * Written by mPayCallback; pay only reads it after payReturn turns true.
	  */
	 public PayResult payResult = PayResult.eResultNull;
	 public ExitResult exitResult = ExitResult.eExitNull;
	 
	 /**
	  * Volatile, because pay polls it from another thread while mPayCallback sets it, and
	  * payResult is written first so the waiting thread sees the final result.
	  */
	 public volatile boolean payReturn = false;

	 boolean callReturn = false;

	 @Override
	 public void onActivityPause() {
		 Matrix.onPause(GameActivity.self);
	 }
	 @Override
	 public void onActivityResume() {
		 Matrix.onResume(GameActivity.self);
	 }

    /**
     * SDK回调，收到切换账号请求时执行切换账号
     */
    protected CPCallBackMgr.MatrixCallBack mSDKCallback = new CPCallBackMgr.MatrixCallBack() {
        @Override
        public void execute(Context context, int functionCode, String functionParams) {
            // 258 is the same function code that getSwitchAccountIntent puts in its intent, so
            // this request reopens the account-switch screen, answered by mAccountSwitchCallback.
            if (functionCode == 258) {
                doSdkSwitchAccount(getLandscape(context));
            }
        }
    };

    /**
     * Always returns true, so every SDK screen opens in landscape; it is protected so a subclass
     * can change this.
     */
    protected boolean getLandscape(Context context) {
        return true;
    }

    private Intent getLoginIntent(boolean isLandScape) {
        Intent mIntent = new Intent();
        mIntent.putExtra("screen_orientation", isLandScape);
        mIntent.putExtra("function_code", 257);
        return mIntent;
    }
    
    private Intent getSwitchAccountIntent(boolean isLandScape) {
    	Intent mIntent = new Intent();
    	mIntent.putExtra("screen_orientation", isLandScape);
    	mIntent.putExtra("function_code", 258);
    	return mIntent;
    } 
    
    /**
     * Clears the offline flag before starting, and routes the result to mLoginCallback, which
     * parses the access token.
     */
    protected void doSdkLogin(boolean isLandScape) {
        mIsInOffline = false;
        Intent intent = getLoginIntent(isLandScape);
        IDispatcherCallback callback = mLoginCallback;
        Matrix.execute(GameActivity.self, intent, callback);
    }
    
    protected void doSdkSwitchAccount(boolean isLandScape) {
    	Intent intent = getSwitchAccountIntent(isLandScape);
        IDispatcherCallback callback = mAccountSwitchCallback;
        Matrix.invokeActivity(GameActivity.self, intent, callback);
    }
    
    
    /**
     * Stores the user whose id getQihooPay later puts on each order; it is called only for user
     * info that passed isValid.
     */
    public void onGotUserInfo(QihooUserInfo userInfo) 
    {
        mQihooUserInfo = userInfo;
    }
    protected QihooUserInfo mQihooUserInfo;
    protected String mAccessToken = null;
    private boolean mIsInOffline = false;
    
    @Override
    public void onActivityCreate() 
    {
    	// Registers mSDKCallback before the login starts, so a switch-account request from the SDK
    	// reaches this object.
    	Matrix.setActivity(GameActivity.self, mSDKCallback, false);
        doSdkLogin(true);
        // Runs right after the login is launched, without waiting for its result, and sends fixed
        // role data.
        doSdkGetUserInfoByCP();
        Log.d(TAG, "onActivityCreate");        
    }
    
    /**
     * Blocks the calling thread until the payment callback answers, polling every 100 ms, and
     * returns the PayResult ordinal.
     */
    @Override
    public int pay(String pointId)
    {
    	Log.d(TAG, "pay start");
    	payPoint = pointId;
    	// Reset before the UI task is posted, so a true value left by an earlier payment cannot
    	// end this wait at once.
    	payReturn = false;
    	
    	GameActivity.self.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				Log.d(TAG +"Id: ",getKeyValue(payPoint+".name"));
		    	// Passes 1025 both as the pay type and, through doSdkPay, as the function code in
		    	// the pay intent.
		    	doSdkPay(true, 1025);
			}
		});
    	
    	while(!payReturn)
    	{
			try {
				Thread.sleep(100);
				Log.d("net.dranonex.pay.GamePay","pay sleep 100");
			} catch (InterruptedException e) {

				Log.d("net.dranonex.pay.GamePay","pay sleep exception");
				// An interrupt ends the wait with eResultNull, but the posted payment still runs,
				// and its callback later overwrites payResult.
				return PayResult.eResultNull.ordinal();
			}
    	}
    	return payResult.ordinal();
    } 
    
    protected void doSdkQuit(boolean isLandScape) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putInt("function_code", 2050);
        Intent intent = new Intent(GameActivity.self, ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(GameActivity.self, intent, mQuitCallback);
    }
       
    /**
     * Opens the quit dialog and returns eExitCancel right away; the real exit, if the player
     * confirms, happens later in mQuitCallback.
     */
    @Override
    public int exitCheck() 
    {
    	doSdkQuit(true);
    	exitResult = ExitResult.eExitCancel;
    	return exitResult.ordinal();
    }  
    
    @Override
    public void moreApp() {
    	
    }
    
    @Override
    public int needMoreApp() {
    	return 0;
    }
    
    /**
     * 使用AccessToken获取用户信息
     */
    private void getUserInfo() {
        Log.d(TAG, "getUserInfo");
        // Both static flags are set valid again before each fetch; mPayCallback clears them when a
        // payment fails on certain error codes.
        isAccessTokenValid = true;
        isQTValid = true;
        final QihooUserInfoTask mUserInfoTask = QihooUserInfoTask.newInstance();
        final ProgressDialog progress = ProgressUtil.show(GameActivity.getContext(), "获取Access Token", "正在请求应用服务器,请稍候……");
        // Cancelling the progress dialog cancels the pending request.
        ProgressUtil.setText(progress, "获取Access Token", "正在请求应用服务器,请稍候……", new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (mUserInfoTask != null) {
	                mUserInfoTask.doCancel();
	            }
			}});
        mUserInfoTask.doRequest(GameActivity.self, mAccessToken, Matrix.getAppKey(GameActivity.self), 
       		 new QihooUserInfoListener(){
				@Override
				public void onGotUserInfo(
						QihooUserInfo userInfo) {
					// The dialog is dismissed on every result, but the user is stored only when
					// the info is non-null and valid, so a failed fetch leaves mQihooUserInfo
					// unchanged.
					progress.dismiss();
					if (userInfo != null && userInfo.isValid()) {
						Log.d(TAG,"从应用服务器获取用户信息成功！");
						GamePayQiHu.this.onGotUserInfo(userInfo);
					} else {
						Log.d(TAG, "从应用服务器获取用户信息失败！");
					}
				}
           });
    }
    
    /**
     * login接口回调
     */
    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            // isCancelLogin treats parseable JSON with a missing errno or an errno of -1 as a
            // cancel; such a result changes no state.
            if(isCancelLogin(data)){
            	Log.d(TAG, "mLoginCallback isCancelLogin");
           	 	return;
            }
        	mIsInOffline = false;
        	// The old user is cleared before the new token is used, so a payment made while
        	// getUserInfo runs carries no user id.
        	mQihooUserInfo = null;
            Log.d(TAG, "mLoginCallback, data is " + data);
            mAccessToken = parseAccessTokenFromLoginResult(data);
            // parseAccessTokenFromLoginResult gives null when "data" or "access_token" is missing,
            // and isEmpty covers both null and "".
            if (!TextUtils.isEmpty(mAccessToken)) {
            	getUserInfo();
            } else {
            	Log.d(TAG, "get access_token failed!");            	
            }
        }
    };

    /**
     * 登陆回调接口，支持游戏单机。
     */
    private IDispatcherCallback mLoginCallbackSupportOffline =
        new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            if(isCancelLogin(data)){
            	Log.d(TAG, "mLoginCallbackSupportOffline isCancelLogin");
            	return;
            }
            Log.d(TAG, "mLoginCallbackSupportOffline, data is " + data); 
            
            try{
                // getJSONObject throws when "data" is missing, and the catch below then only logs,
                // so mLoginCallback is not called.
                JSONObject joData = new JSONObject(data);
                JSONObject joDataContent = joData.getJSONObject("data");
                String mode = joDataContent.optString("mode", "");
                
                if(!TextUtils.isEmpty(mode) && mode.equals("offline")){
                    //login success in offline mode.
                    Log.d(TAG, "login success in offline mode");
                    mIsInOffline = true;
                    Log.d(TAG, "data: " + data + "mode: " + mode);
                }
                else {
                    mLoginCallback.onFinished(data);
                }
            } catch(Exception e) {
                Log.e(TAG, "mLoginCallbackSupportOffline exception", e);
            }
        }
    };

    
    private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            // Unlike mLoginCallback, neither mIsInOffline nor mQihooUserInfo is reset here, so the
            // old user stays until getUserInfo stores a new one.
            if(isCancelLogin(data)){
            	Log.d(TAG, "mAccountSwitchCallback isCancelLogin");
            	return;
            }
            Log.d(TAG, "mAccountSwitchCallback, data is " + data);
            mAccessToken = parseAccessTokenFromLoginResult(data);
            if (!TextUtils.isEmpty(mAccessToken)) {
                getUserInfo();
            } else {
                Log.d(TAG, "mAccountSwitchCallback, get access_token failed!");
            }
        }
    };
    
    private IDispatcherCallback mAccountSwitchSupportOfflineCB =
            new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                if(isCancelLogin(data)){
                    return;
                }
                Log.d(TAG, "mAccountSwitchSupportOfflineCB, data is " + data);
                mAccessToken = parseAccessTokenFromLoginResult(data);
                if (!TextUtils.isEmpty(mAccessToken)) {
                	getUserInfo();
                } else {
                	Toast.makeText(GameActivity.self, "get access_token failed!", Toast.LENGTH_LONG).show();
                }
            }
        };
        
        /**
         * Maps the payment result to payResult, and every path, including empty data and
         * unparsable JSON, sets payReturn so pay stops waiting.
         */
        protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                Log.d(TAG, "mPayCallback, data is " + data);
                if (TextUtils.isEmpty(data)) {
                	
        			Log.d(TAG, "TextUtils isEmpty");
                	payResult = PayResult.eResultFailed;
                	payReturn = true;
                }
                else
                {
                    boolean isCallbackParseOk = false;
                    JSONObject jsonRes;
                    try {
                        jsonRes = new JSONObject(data);
                        // optInt returns 0 when "error_code" is missing, so a JSON object without
                        // that key is counted as a success.
                        int errCode = jsonRes.optInt("error_code");
                        isCallbackParseOk = true;
                        switch (errCode)
                        {                            
                            case 0: {
                                Log.d(TAG,"pay.success");
                            	payResult = PayResult.eResultOK;
                                payReturn = true;
                                break;
                            }
                            case 1: {
                                Log.d(TAG, "pay.failed");
                            	payResult = PayResult.eResultFailed;
                                payReturn = true;
                                break;
                            }
                            case -1: {
                                Log.d(TAG, "pay.cancel");
                            	payResult = PayResult.eResultFailed;
                                payReturn = true;
                                break;
                            }
                            case -2: {
                                // Code -2 sets both token flags valid again, while 4009911 clears
                                // only isQTValid and 4010201 clears only isAccessTokenValid.
                                isAccessTokenValid = true;
                                isQTValid = true;
                            	payResult = PayResult.eResultFailed;
                                payReturn = true;
                                Log.d(TAG,"sl");
                                break;
                            }
                            case 4009911: {
                                isQTValid = false;
                                Log.d(TAG,"QT已失效，请重新登录");
                            	payResult = PayResult.eResultFailed;
                                payReturn = true;
                                break;
                            }
                            case 4010201: {
                                isAccessTokenValid = false;
                                Log.d(TAG, "QT已失效，请重新登录");
                            	payResult = PayResult.eResultFailed;
                                payReturn = true;
                                break;
                            }
                            default:
                            	payResult = PayResult.eResultFailed;
                                payReturn = true;
                                break;
                        }
                    } catch (JSONException e) {
                    	payResult = PayResult.eResultFailed;
                        payReturn = true;
                        e.printStackTrace();
                    }
                    // The flag stays false only when the JSONObject constructor threw, so this
                    // block runs after the catch and repeats the failure outcome with a log line.
                    if(!isCallbackParseOk) {
                    	payResult = PayResult.eResultFailed;
                        payReturn = true;
                        Log.d(TAG,"严重错误！！接口返回数据格式错误！！");
                    }
                }
                
            }
        };

        private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
                @Override
                public void onFinished(String data) {
                    try{
                        JSONObject jsonRes = new JSONObject(data);
                        // A missing "which" reads as -1 and follows the default branch: 0 alone
                        // cancels, and every other value ends the app.
                        int which = jsonRes.optInt("which", -1);
                        switch(which) {
                            case 0:
                            	exitResult = ExitResult.eExitCancel;
                                break;
                            case -1:
                            default:
                            	exitResult = ExitResult.eExitOK;
                                //强制关闭应用方法
                                Matrix.destroy(GameActivity.self);
                                GameActivity.self.finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                                break;
                        }
                    } catch (Exception e) {
                        // Data that is not JSON lands here and leaves exitResult unchanged, so the
                        // app keeps running.
                        e.printStackTrace();
                    }
                }
            };
     
    	/**
    	 * Static, so every instance shares these flags; getUserInfo and mPayCallback set them.
    	 */
    	protected static boolean isAccessTokenValid = true;
     
        protected static boolean isQTValid = true;

        /**
         * Returns null instead of throwing when the text is not JSON or lacks "data.access_token",
         * since getJSONObject and getString throw on missing keys.
         */
        private String parseAccessTokenFromLoginResult(String loginRes) {
            String accessToken = null;
            try {
                JSONObject joRes = new JSONObject(loginRes);
                JSONObject joData = joRes.getJSONObject("data");
                accessToken = joData.getString("access_token");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return accessToken;
        }
        
        /**
         * Returns "" unless a valid user is stored, otherwise "TokenInfo=<token>" followed by a
         * blank line and a JSON object with error_code 0 and data holding name, id and avatar.
         */
        protected String getLoginResultText() {
        	String result = "";
            try {
                if(mQihooUserInfo != null && mQihooUserInfo.isValid()) {
                    JSONObject joUserInfo = new JSONObject();
                    JSONObject joUserInfoData = new JSONObject();
                    joUserInfo.put("data", joUserInfoData);
                    joUserInfoData.put("name", mQihooUserInfo.getName());
                    joUserInfoData.put("id", mQihooUserInfo.getId());
                    joUserInfoData.put("avatar", mQihooUserInfo.getAvatar());

                    joUserInfo.put("error_code", 0);
                    result = "TokenInfo=" + mAccessToken + "\n\nQihooUserInfo=" + joUserInfo.toString();
                }
            } catch (Throwable tr){
                tr.printStackTrace();
            }
            Log.d(TAG, "result: " + result);
            return result;
        }
     //判断登录有没有成功
        private boolean isCancelLogin(String data) {
        	try {
        		JSONObject json = new JSONObject(data);
        		int errno = json.optInt("errno", -1);
        		if (-1 == errno) {
        			return true;
	      		}
        	} catch (Exception e) {
        	}
        	return false;
      	}
     
     
        /**
         * Sends a fixed zone and role with type "levelUp" to Matrix.statEventInfo; the values do
         * not depend on the logged-in player.
         */
        protected void doSdkGetUserInfoByCP() {
            HashMap<String, Object> infoDataMap = new HashMap<String, Object>();
            infoDataMap.put("zoneid", 1);
            infoDataMap.put("zonename", "刀塔传奇1区");
            infoDataMap.put("roleid", "12345678");
            infoDataMap.put("rolename", "三国风吹来的鱼");
            infoDataMap.put("type", "levelUp");
            Matrix.statEventInfo(GameActivity.self, infoDataMap);
        }
	    
        /**
         * Without a stored user the order has no user id, and getPayIntent then leaves
         * qihoo_user_id out of the bundle.
         */
        private QihooPayInfo getQihooPay(String amount) {
        	Log.d(TAG, "getQihooPay moneyAmount: " + amount);
            QihooPayInfo qihooPay = new QihooPayInfo();
            if (mQihooUserInfo != null) {
                qihooPay.setQihooUserId(mQihooUserInfo.getId());
                Log.d(TAG, "getQihooPay mQihooUserInfo: " + mQihooUserInfo.getId());
            }
            qihooPay.setMoneyAmount(amount);
            qihooPay.setExchangeRate("1");
            qihooPay.setProductName(getKeyValue(payPoint+".name"));
            // The product name and id come from the same payPoint prefix, so they match the price
            // used by getPayAmount.
            qihooPay.setProductId(getKeyValue(payPoint+".hepayId"));
            qihooPay.setNotifyUri("https://openapi.360.cn/status.html");
            qihooPay.setAppName("葫芦娃风云再起");
            qihooPay.setAppUserName("用户名");
            qihooPay.setAppUserId("1888");
            // The order id is "360_" plus the current time in milliseconds.
            qihooPay.setAppOrderId("360_" + System.currentTimeMillis());
            return qihooPay;
        }
        
        /**
         * Both branches call getQihooPay with getPayAmount(), so the type does not change the
         * order.
         */
        protected QihooPayInfo getQihooPayInfo(int type) {
            QihooPayInfo qihooPay = null;
            if(type == 1025){
            	qihooPay = getQihooPay(getPayAmount());
            } else {
            	qihooPay = getQihooPay(getPayAmount());
            }
            return qihooPay;
        }
	    
        protected Intent getPayIntent(boolean isLandScape, QihooPayInfo qihooPay, int functionCode) {
            Intent intent = null;
            Bundle bundle = new Bundle();
            bundle.putBoolean("screen_orientation", isLandScape);
            Log.d(TAG, "pay.getQihooUserId 0: " + qihooPay.getQihooUserId());
            // qihoo_user_id goes into the bundle only when it is non-null and non-empty; the other
            // fields are always put, even when null.
            if(qihooPay.getQihooUserId() != null && qihooPay.getQihooUserId().length() > 0) {
                bundle.putString("qihoo_user_id", qihooPay.getQihooUserId());
                Log.d(TAG, "pay.getQihooUserId 2: " + qihooPay.getQihooUserId());
            } else {
            	Log.d(TAG, "pay.getQihooUserId 1: null");
            }
            bundle.putString("amount", qihooPay.getMoneyAmount());
            Log.d(TAG, "pay.getMoneyAmount: " + qihooPay.getMoneyAmount());
            bundle.putString("product_name", qihooPay.getProductName());
            Log.d(TAG, "pay.getProductName: " + qihooPay.getProductName());
            bundle.putString("product_id", qihooPay.getProductId());
            Log.d(TAG, "pay.getProductId: " + qihooPay.getProductId());
            bundle.putString("notify_uri", qihooPay.getNotifyUri());
            Log.d(TAG, "pay.getNotifyUri: " + qihooPay.getNotifyUri());
            bundle.putString("app_name", qihooPay.getAppName());
            Log.d(TAG, "pay.getAppName: " + qihooPay.getAppName());
            bundle.putString("app_user_name", qihooPay.getAppUserName());
            Log.d(TAG, "pay.getAppUserName: " + qihooPay.getAppUserName());
            bundle.putString("app_user_id", qihooPay.getAppUserId());
            Log.d(TAG, "pay.getAppUserId: " + qihooPay.getAppUserId());
            bundle.putString("app_order_id", qihooPay.getAppOrderId());
            Log.d(TAG, "pay.getAppOrderId: " + qihooPay.getAppOrderId());
            // The function code travels in the same bundle, so the pay type from doSdkPay also
            // selects the SDK function.
            bundle.putInt("function_code", functionCode);
            Log.d(TAG, "functionCode: " + functionCode);
            intent = new Intent();
            intent.putExtras(bundle);
    
            return intent;
        }
        
        /**
         * Converts the configured price to a whole number of hundredths: "6.5" becomes 650.0 and
         * then "650", and "0.29" gives 28.999999999999996, which Math.round brings to 29 where a
         * plain int cast would give 28.
         */
        protected String getPayAmount(){
            // Double.valueOf throws when the price lookup is not numeric text, and that exception
            // reaches doSdkPay on the UI thread.
            double am = Double.valueOf(getKeyValue(payPoint+".price")) * 100;
            int amount = (int) Math.round(am);
            String result = String.valueOf(amount);
            Log.d(TAG, "getPayAmount amount: " + result);
        	return result;
        }
        
        
        protected void doSdkPay(boolean isLandScape, int payType) {
            Log.d(TAG, "isLandScape: " + isLandScape + "doSdkPay: " + payType);
            QihooPayInfo qihooPay = getQihooPayInfo(payType);
            Intent payIntent = getPayIntent(isLandScape, qihooPay, payType);
            // The result arrives asynchronously in mPayCallback, which releases the thread waiting
            // in pay.
            Matrix.invokeActivity(GameActivity.self, payIntent, mPayCallback);
        }
        
}
