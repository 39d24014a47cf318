/*
 * Launches the app under Robolectric with SIMs of different carriers. It checks which pay channel
 * is picked, that the back key exits only after confirmation, that pause and resume reach the 360
 * channel's SDK, and that key values are one store across the channels.
 */
package net.dranonex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import net.dranonex.pay.GamePayGBox;
import net.dranonex.pay.GamePayIGame;
import net.dranonex.pay.GamePayQiHu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Test
	public void startPicksTheChannelFromTheCarrier() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);

		// An IMSI starting 46002 picks GBox; its slot 1 still holds an IGame channel, and the pay
		// points are loaded either way.
		Start.launch("460021234567890", null);
		assertTrue(net.dranonex.pay.GamePay.instance instanceof GamePayGBox);
		assertTrue(GameActivity.payInstance.payInstance[1] instanceof GamePayIGame);
		assertEquals("6", GameActivity.payInstance.getKeyValue("gold.price"));

		// 46001 picks IGame, and with no IMSI the 360 channel is used.
		Start.launch("460011234567890", null);
		assertTrue(net.dranonex.pay.GamePay.instance instanceof GamePayIGame);
		assertEquals("6", GameActivity.payInstance.getKeyValue("gold.price"));

		Start.launch(null, null);
		assertTrue(net.dranonex.pay.GamePay.instance instanceof GamePayQiHu);
		assertEquals("6", GameActivity.payInstance.getKeyValue("gold.price"));
	}

	@Test
	public void backAsksThroughTheQuitScreen() {
		GameActivity activity = Start.launch("460001234567890", null).get();

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The exit dialog's positive button cancels the exit, so the activity stays; the negative
		// button below confirms, which finishes the activity and kills the process.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void pauseAndResumeGoToThePayingChannel() {
		ActivityController<GameActivity> controller = Start.launch(null, null);
		// Clearing the launch's own log lines makes the pause and resume lines the first two under
		// Matrix.
		ShadowLog.clear();

		controller.pause();
		controller.resume();
		assertEquals("onPause", ShadowLog.getLogsForTag("Matrix").get(0).msg);
		assertEquals("onResume", ShadowLog.getLogsForTag("Matrix").get(1).msg);
	}

	@Test
	public void keyValuesAreSharedWithTheChannels() {
		Start.launch("460001234567890", null);

		// A value set through any of payInstance, instance and instance360 can be read back
		// through another, so they share one key store.
		GameActivity.payInstance.setKeyValue("config.music", "off");
		assertEquals("off", net.dranonex.pay.GamePay.instance.getKeyValue("config.music"));
		net.dranonex.pay.GamePay.instance360.setKeyValue("config.sound", "on");
		assertEquals("on", GameActivity.payInstance.getKeyValue("config.sound"));
	}
}
