/* Stand-in for the egame pay SDK: no egame service is reached; pay answers unpaid at once. */
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class EgamePay {
	private static final String TAG = "EgamePay";
	public static final String PAY_PARAMS_KEY_TOOLS_ALIAS = "toolsAlias";
	/** Only test code sets this: pay then answers paid. */
	public static boolean paid = false;

	public static void init(Activity activity) {
		Log.d(TAG, "init");
	}

	public static void pay(Activity activity, Map<String, String> payParams, EgamePayListener listener) {
		Log.d(TAG, "pay " + payParams.get(PAY_PARAMS_KEY_TOOLS_ALIAS));
		if (paid)
			listener.paySuccess(payParams);
		else
			listener.payFailed(payParams, -1);
	}

	public static void moreGame(Activity activity) {
		Log.d(TAG, "moreGame");
	}
}
