package net.dranonex.game;

import android.util.Log;

import java.io.InputStreamReader;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The game's view of a pay channel. The game reads and writes the pay points and settings in
 * keyValue, pays, exits and calls registered methods by name; each channel does the rest its own
 * way.
 */
public abstract class GamePay {
	public enum PayResult { eResultNull, eResultOK, eResultFailed }
	public enum ExitResult { eExitNull, eExitOK, eExitCancel }

	public interface CallMethod {
		int call(TreeMap<String, String> param);
	}

	public TreeMap<String, String> keyValue = new TreeMap<String, String>();
	public TreeMap<String, CallMethod> callMethods = new TreeMap<String, CallMethod>();

	public String getKeyValue(String key) {
		return keyValue.get(key);
	}

	public void setKeyValue(String key, String value) {
		keyValue.put(key, value);
	}

	/** Calls the method registered under name; -1 when none is. */
	public int callMethod(String name, TreeMap<String, String> param) {
		CallMethod method = callMethods.get(name);
		return method == null ? -1 : method.call(param);
	}

	/** Reads the pay points file into keyValue. */
	public void init() {
		try {
			Properties payPoints = new Properties();
			payPoints.load(new InputStreamReader(GameActivity.self.getAssets().open("pay.properties"), "UTF-8"));
			for (String key : payPoints.stringPropertyNames())
				keyValue.put(key, payPoints.getProperty(key));
		} catch (Exception e) {
			Log.e("net.dranonex.game.GamePay", "pay.properties", e);
		}
	}

	public abstract void onActivityCreate();

	public void onActivityPause() {
	}

	public void onActivityResume() {
	}

	public abstract int pay(String payPoint);

	public abstract int exitCheck();

	public abstract void moreApp();

	public abstract int needMoreApp();
}
