/*
 * Stand-in for the 360 game SDK's Matrix: no 360 service is reached. Sign-in (257) and account
 * switch (258) answer the token in the system property qihoo.access_token, or a cancel when it is
 * unset; pay (1025) answers unpaid; quit (2050) asks in a dialog. The rest only log.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.HashMap;

public class Matrix {
	private static final String TAG = "Matrix";
	/** Only test code sets this: the pay screen then answers paid. */
	public static boolean paid = false;

	public static void initInApplication(Application application) {
		Log.d(TAG, "initInApplication");
	}

	public static void setActivity(Activity activity, CPCallBackMgr.MatrixCallBack callBack, boolean b) {
		Log.d(TAG, "setActivity");
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		invokeActivity(context, intent, callback);
	}

	public static void invokeActivity(Context context, Intent intent, final IDispatcherCallback callback) {
		int functionCode = intent.getIntExtra("function_code", 0);
		Log.d(TAG, "invokeActivity " + intent.getExtras());
		if (functionCode == 257 || functionCode == 258) {
			String token = System.getProperty("qihoo.access_token");
			callback.onFinished(token == null ? "{\"errno\":-1}" : "{\"errno\":0,\"data\":{\"access_token\":\"" + token + "\"}}");
		} else if (functionCode == 1025) {
			callback.onFinished(paid ? "{\"error_code\":0}" : "{\"error_code\":-1}");
		} else if (functionCode == 2050) {
			new AlertDialog.Builder(context).setMessage("退出游戏？")
					.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							callback.onFinished("{\"which\":0}");
						}
					}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							callback.onFinished("{\"which\":2}");
						}
					}).show();
		}
	}

	public static String getAppKey(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("QHOPENSDK_APPKEY");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void statEventInfo(Context context, HashMap<String, Object> info) {
		Log.d(TAG, "statEventInfo " + info);
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause");
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume");
	}

	public static void destroy(Context context) {
		Log.d(TAG, "destroy");
	}
}
