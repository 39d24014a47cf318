/*
 * Forwards creation, pause, resume and the back key to one pay object made in onCreate; it and the
 * activity sit in static fields, null until then, for other code to reach.
 */
package net.dranonex.game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

/** The launcher activity: it starts the pay layer, which the game reaches through payInstance. */
public class GameActivity extends Activity {
	public static GameActivity self = null;
	public static net.dranonex.pay.GamePay payInstance = null;

	public static Context getContext() {
		return self;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the pay object is built, since channel code such as
		// GamePayIGame.onActivityCreate and GamePay.init reach the activity through self.
		self = this;
		payInstance = new net.dranonex.pay.GamePay();
		payInstance.onActivityCreate();
	}

	@Override
	protected void onPause() {
		super.onPause();
		payInstance.onActivityPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		payInstance.onActivityResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here; whether the activity closes is left to exitCheck.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			payInstance.exitCheck();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
