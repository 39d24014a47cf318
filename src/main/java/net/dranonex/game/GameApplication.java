/*
 * Application entry point that exposes itself and a payment-application helper through static
 * fields. It forwards the attach and create lifecycle steps to that helper, and on create it also
 * initializes the Matrix SDK.
 */
package net.dranonex.game;

import android.content.Context;
import android.util.Log;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.unicom.shield.UnicomApplicationWrapper;

public class GameApplication extends UnicomApplicationWrapper {

	public static GamePayApplication gamePayApplication = null;
	public static GameApplication self = null;
	
	/**
	 * The helper is created here, before Android calls attachBaseContext and then onCreate, so
	 * both can use it without a null check.
	 */
	public GameApplication() {
		self = this;
		gamePayApplication = new net.dranonex.pay.GamePayApplication();
	}
	@Override
	public void onCreate() {
		super.onCreate();		
		gamePayApplication.onApplicationCreate();
		Matrix.initInApplication(GameApplication.this); //360		
	}
	@Override
	public void onTerminate() {
		Log.d("GameApplication","onTerminate");
		super.onTerminate();
	}
	@Override
	protected void attachBaseContext(Context base) {
		Log.d("GameApplication","attachBaseContext");
		super.attachBaseContext(base);
		gamePayApplication.onApplicationAttachBaseContext();
	}

}
