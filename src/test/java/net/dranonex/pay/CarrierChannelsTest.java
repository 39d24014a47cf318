/*
 * Drives the China Mobile and egame channels through the stub SDKs, whose logs show what was
 * billed. It also checks the pay channel switch and the province check read from the ICCID.
 */
package net.dranonex.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import cn.play.egamemanager.GameManager;

import java.util.TreeMap;

import net.dranonex.game.GameActivity;
import net.dranonex.game.GamePayTools;
import net.dranonex.game.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** China Mobile (GBox), egame (IGame), the channel switch and the province check. */
@RunWith(RobolectricTestRunner.class)
public class CarrierChannelsTest {
	private static final String CHINA_MOBILE = "460071234567890";
	private static final int FAILED = GamePay.PayResult.eResultFailed.ordinal();
	private static final int OK = GamePay.PayResult.eResultOK.ordinal();

	/**
	 * The stubs' paid flags and the pay channel are static, so they are reset after each test so
	 * that a paid state or channel 1 does not carry into the next.
	 */
	@After
	public void unpaid() {
		GameInterface.paid = false;
		EgamePay.paid = false;
		GameManager.getInstance().gameConfig.setPayChannel(0);
	}

	@Test
	public void chinaMobileBillsTheLastThreeCharactersOfHepayId() {
		Start.launch(CHINA_MOBILE, null);

		// The stub answers unpaid at once, giving eResultFailed; the log shows gold billed as
		// index 002 with repeat set, and gift as 001 without it.
		assertEquals(FAILED, GameActivity.payInstance.pay("gold"));
		assertEquals("doBilling 002 repeat=true", Start.lastLog("GameInterface"));

		GameInterface.paid = true;
		assertEquals(OK, GameActivity.payInstance.pay("gift"));
		assertEquals("doBilling 001 repeat=false", Start.lastLog("GameInterface"));
	}

	@Test
	public void payChannelOneGoesThroughIGameAndBack() {
		GamePay payInstance = Start.launch(CHINA_MOBILE, null).get().payInstance;
		EgamePay.paid = true;

		// With pay channel 1, a China Mobile phone pays through the IGame slot, which becomes
		// GamePay.instance. Setting 0 again moves payment and instance back to slot 0 and GBox
		// billing.
		GameManager.getInstance().gameConfig.setPayChannel(1);
		assertEquals(OK, payInstance.pay("gift"));
		assertSame(payInstance.payInstance[1], GamePay.instance);
		assertEquals("pay TOOL1", Start.lastLog("EgamePay"));

		GameManager.getInstance().gameConfig.setPayChannel(0);
		// Only EgamePay is marked paid, so the GBox payment fails.
		assertEquals(FAILED, payInstance.pay("gift"));
		assertSame(payInstance.payInstance[0], GamePay.instance);
		assertEquals("doBilling 001 repeat=false", Start.lastLog("GameInterface"));
	}

	@Test
	public void telecomPaysThroughIGameAndOffersMoreGames() {
		// A 46003 IMSI pays through egame: gold uses alias TOOL2, and moreApp reaches
		// EgamePay.moreGame.
		Start.launch("460031234567890", null);

		assertEquals(FAILED, GameActivity.payInstance.pay("gold"));
		assertEquals("pay TOOL2", Start.lastLog("EgamePay"));
		EgamePay.paid = true;
		assertEquals(OK, GameActivity.payInstance.pay("gold"));

		assertEquals(1, GameActivity.payInstance.needMoreApp());
		GameActivity.payInstance.moreApp();
		assertEquals("moreGame", Start.lastLog("EgamePay"));
	}

	@Test
	public void provinceCheckTurnsOnMMPayForListedProvincesOnly() {
		// Code 22 in the ICCID is sichuan, which leaves MM pay off and the try-gift button shown;
		// code 19, guangdong, turns MM pay on and hides the button.
		Start.launch(CHINA_MOBILE, "89860000220000000000");
		GameActivity.payInstance.callMethod("checkProvincesCNSpelling", new TreeMap<String, String>());
		assertFalse(GameActivity.payInstance.useMMPay);
		assertEquals("true", GameActivity.payInstance.getKeyValue("config.showTryGiftButton"));

		Start.launch(CHINA_MOBILE, "89860000190000000000");
		GameActivity.payInstance.callMethod("checkProvincesCNSpelling", new TreeMap<String, String>());
		assertTrue(GameActivity.payInstance.useMMPay);
		assertEquals("false", GameActivity.payInstance.getKeyValue("config.showTryGiftButton"));
	}

	@Test
	public void provinceComesFromTheIccidCode() {
		Start.launch(null, null);
		TelephonyManager telephony = (TelephonyManager) GameActivity.self.getSystemService(Context.TELEPHONY_SERVICE);
		GamePayTools tools = new GamePayTools();

		// With no serial the result is null; codes 01 and 31 are the first and last provinces, and
		// 32 lies past the table, giving null.
		assertNull(tools.getProvincesCNSpelling());
		Shadows.shadowOf(telephony).setSimSerialNumber("89860000010000000000");
		assertEquals("beijing", tools.getProvincesCNSpelling());
		Shadows.shadowOf(telephony).setSimSerialNumber("89860000310000000000");
		assertEquals("chongqing", tools.getProvincesCNSpelling());
		Shadows.shadowOf(telephony).setSimSerialNumber("89860000320000000000");
		assertNull(tools.getProvincesCNSpelling());
	}
}
