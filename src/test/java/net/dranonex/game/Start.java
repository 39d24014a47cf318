package net.dranonex.game;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import appserver.AppServer;

import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Starts the app as Android does, under Robolectric, with its log on the console and the app
 * server stand-in running (the README gives the command). Its name matches no test, so the test
 * suite leaves it out; the tests launch the app through launch().
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	public static final int APP_SERVER_PORT = 18360;

	/** Puts a SIM with this IMSI and ICCID (either may be null) in the phone and launches the app. */
	public static ActivityController<GameActivity> launch(String imsi, String iccid) {
		ShadowTelephonyManager telephony = Shadows.shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setSubscriberId(imsi);
		telephony.setSimSerialNumber(iccid);
		return Robolectric.buildActivity(GameActivity.class).setup();
	}

	/** Runs what is posted to the main thread until done holds, for ten seconds at most. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The last line that the app logged under tag. */
	public static String lastLog(String tag) {
		return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
	}

	public static boolean noDialogShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing();
	}

	@Test
	public void start() throws Exception {
		HttpServer server = AppServer.start(APP_SERVER_PORT);
		try {
			launch(System.getProperty("imsi"), System.getProperty("iccid"));
			idleUntil(Start::noDialogShowing);
			String payPoint = System.getProperty("pay");
			if (payPoint != null)
				System.out.println("pay " + payPoint + ": " + GamePay.PayResult.values()[GameActivity.payInstance.pay(payPoint)]);
		} finally {
			server.stop(0);
		}
	}
}
