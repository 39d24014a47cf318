/*
 * Stand-in for China Mobile's game billing SDK: no billing service is reached. Sign-in succeeds,
 * billing answers unpaid at once and exit asks in a dialog.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class GameInterface {
	private static final String TAG = "GameInterface";
	/** Only test code sets this: billing then answers paid. */
	public static boolean paid = false;

	public interface ILoginCallback {
		void onResult(int resultCode, String account, Object customParams);
	}

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public static void initializeApp(Activity activity, String loginNo, ILoginCallback callback) {
		callback.onResult(1, loginNo, null);
	}

	public static void doBilling(Context context, boolean useSms, boolean isRepeated, String billingIndex, String cpParam, IPayCallback callback) {
		Log.d(TAG, "doBilling " + billingIndex + " repeat=" + isRepeated);
		if (paid)
			callback.onResult(1, billingIndex, billingIndex);
		else
			callback.onResult(2, billingIndex, null);
	}

	public static void exit(Context context, final GameExitCallback callback) {
		new AlertDialog.Builder(context).setMessage("退出游戏？")
				.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelExit();
					}
				}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirmExit();
					}
				}).show();
	}
}
