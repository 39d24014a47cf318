/*
 * Pays through the egame SDK: pay looks up the pay point's alias, starts a payment and blocks the
 * calling thread until the listener has stored a result, which it returns as a PayResult ordinal.
 */
package net.dranonex.pay;

import android.util.Log;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import java.util.HashMap;
import java.util.Map;

import net.dranonex.game.GameActivity;

public class GamePayIGame extends net.dranonex.game.GamePay {
	public String TAG = "GamePayIGame";
	public PayResult payResult = PayResult.eResultNull;
	/**
	 * Volatile so that the listener's write is seen by the waiting loop in pay, whatever thread
	 * the SDK answers on.
	 */
	public volatile boolean payReturn = false;

	@Override
	public void onActivityCreate()
	{
		// Runs before this channel is given keyValue, so it reads none.
		EgamePay.init(GameActivity.self);
		Log.d(TAG, "init");
	}

	@Override
	public int pay(String payPoint) {
		payReturn = false;

		HashMap<String, String> payParams = new HashMap<String, String>();
		// The alias comes from keyValue under payPoint plus ".egameAlias"; in the tests "gold"
		// gives TOOL2 and "gift" gives TOOL1, and a missing key passes null.
		payParams.put(EgamePay.PAY_PARAMS_KEY_TOOLS_ALIAS, getKeyValue(payPoint + ".egameAlias"));
		EgamePay.pay(GameActivity.self, payParams, new EgamePayListener() {
			@Override
			public void paySuccess(Map<String, String> params) {
				payDone(PayResult.eResultOK);
			}

			@Override
			public void payFailed(Map<String, String> params, int errorInt) {
				Log.d(TAG, "payFailed " + errorInt);
				payDone(PayResult.eResultFailed);
			}

			@Override
			public void payCancel(Map<String, String> params) {
				payDone(PayResult.eResultFailed);
			}
		});
		// Waits as GamePayGBox does until the listener has answered.
		while (!payReturn) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return PayResult.eResultNull.ordinal();
			}
		}
		return payResult.ordinal();
	}

	private void payDone(PayResult result) {
		// payResult is written before the volatile payReturn, so a loop that sees payReturn true
		// also sees this result.
		payResult = result;
		payReturn = true;
	}

	/** Exit always goes through 360: egame shows no quit screen of its own. */
	@Override
	public int exitCheck() {
		return ExitResult.eExitNull.ordinal();
	}

	@Override
	public void moreApp() {
		EgamePay.moreGame(GameActivity.self);
	}

	@Override
	public int needMoreApp() {
		return 1;
	}
}
