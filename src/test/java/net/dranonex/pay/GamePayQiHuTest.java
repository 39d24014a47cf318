/*
 * Runs the 360 channel, which is picked when the SIM has no IMSI, against the test app server.
 * Sign-in with a token fetches the user, and pay sends an order built from the pay points and that
 * user. A cancelled sign-in or request leaves no user.
 */
package net.dranonex.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import appserver.AppServer;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import net.dranonex.game.GameActivity;
import net.dranonex.game.Start;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The 360 channel, with no SIM of a known carrier, against the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GamePayQiHuTest {
	/**
	 * One server serves the whole class; cancelledRequestHandsNothingOn swaps it out for a while
	 * and starts a new one at the end.
	 */
	private static HttpServer appServer;

	@BeforeClass
	public static void startAppServer() throws Exception {
		appServer = AppServer.start(Start.APP_SERVER_PORT);
	}

	@AfterClass
	public static void stopAppServer() {
		appServer.stop(0);
	}

	@After
	public void signOut() {
		// The token reaches the 360 sign-in through this property, so it is cleared along with the
		// paid flag to keep one test's sign-in out of the next.
		System.clearProperty("qihoo.access_token");
		Matrix.paid = false;
	}

	private static GamePayQiHu signIn(String token) throws InterruptedException {
		System.setProperty("qihoo.access_token", token);
		Start.launch(null, null);
		// Waiting until no dialog shows lets the user info request finish and its answer reach the
		// channel.
		Start.idleUntil(Start::noDialogShowing);
		return (GamePayQiHu) GamePay.instance;
	}

	@Test
	public void signedInUserPaysThePayPoint() throws Exception {
		GamePayQiHu qihu = signIn("token-huluwa-1");
		assertEquals("100001", qihu.mQihooUserInfo.getId());

		assertEquals(GamePay.PayResult.eResultFailed.ordinal(), GameActivity.payInstance.pay("gold"));
		String order = Start.lastLog("Matrix");
		// The price of gold, 6, goes out in fen as 600, together with its product name and id and
		// the id the app server gave for this token.
		assertTrue(order, order.contains("amount=600,"));
		assertTrue(order, order.contains("product_name=一箱金币,"));
		assertTrue(order, order.contains("product_id=3000088002,"));
		assertTrue(order, order.contains("qihoo_user_id=100001,"));

		Matrix.paid = true;
		// Changing the price in keyValue shows the amount is computed on each payment: 19.9
		// becomes 1990.
		qihu.keyValue.put("gold.price", "19.9");
		assertEquals(GamePay.PayResult.eResultOK.ordinal(), GameActivity.payInstance.pay("gold"));
		assertTrue(Start.lastLog("Matrix"), Start.lastLog("Matrix").contains("amount=1990,"));
	}

	@Test
	public void accountSwitchReplacesTheUser() throws Exception {
		GamePayQiHu qihu = signIn("token-huluwa-1");

		System.setProperty("qihoo.access_token", "token-huluwa-2");
		// With a second token set, calling the SDK callback with 258 makes the channel ask the app
		// server again, and user 100002 replaces 100001.
		qihu.mSDKCallback.execute(GameActivity.self, 258, "");
		Start.idleUntil(Start::noDialogShowing);
		assertEquals("100002", qihu.mQihooUserInfo.getId());
	}

	@Test
	public void tokenTheServerRejectsLeavesNoUser() throws Exception {
		GamePayQiHu qihu = signIn("token-unknown");
		// The app server rejects this token, so the channel logs its failure under 360SDK and
		// keeps no user.
		assertEquals("从应用服务器获取用户信息失败！", Start.lastLog("360SDK"));
		assertNull(qihu.mQihooUserInfo);
	}

	@Test
	public void cancelledLoginAsksNothing() {
		Start.launch(null, null);
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(((GamePayQiHu) GamePay.instance).mQihooUserInfo);
	}

	@Test
	public void cancelledRequestHandsNothingOn() throws Exception {
		// An app server that answers only once the request has been cancelled.
		final CountDownLatch cancelled = new CountDownLatch(1);
		// The shared server is stopped to free the port for one whose answer waits on the latch,
		// so the reply comes only after the dialog has been cancelled.
		appServer.stop(0);
		HttpServer slowServer = HttpServer.create(new InetSocketAddress("localhost", Start.APP_SERVER_PORT), 0);
		slowServer.createContext("/", exchange -> {
			try {
				cancelled.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			byte[] body = "{\"error_code\":0,\"data\":{\"id\":\"100001\"}}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		slowServer.start();
		try {
			System.setProperty("qihoo.access_token", "token-huluwa-1");
			Start.launch(null, null);
			ShadowDialog.getLatestDialog().cancel();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			cancelled.countDown();
			// About a second of idling gives the late answer time to arrive and any posted
			// delivery time to run; the user must still be null afterwards.
			for (int i = 0; i < 100; i++) {
				Thread.sleep(10);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}
			assertNull(((GamePayQiHu) GamePay.instance).mQihooUserInfo);
		} finally {
			slowServer.stop(0);
			appServer = AppServer.start(Start.APP_SERVER_PORT);
		}
	}
}
