package net.dranonex.game;

import android.content.Context;
import android.telephony.TelephonyManager;

public class GamePayTools {
	/** Lowercase pinyin of the provinces, by the code in a China Mobile ICCID (01 first). */
	private static final String[] PROVINCES = { "beijing", "tianjin", "hebei", "shanxi", "neimenggu",
			"liaoning", "jilin", "heilongjiang", "shanghai", "jiangsu", "zhejiang", "anhui", "fujian",
			"jiangxi", "shandong", "henan", "hubei", "hunan", "guangdong", "guangxi", "hainan", "sichuan",
			"guizhou", "yunnan", "xizang", "shaanxi", "gansu", "qinghai", "ningxia", "xinjiang", "chongqing" };

	/**
	 * The province of the China Mobile SIM, from characters 9 and 10 of its ICCID
	 * ("898600MFSS..."); null without a serial or for an unknown code.
	 */
	public String getProvincesCNSpelling() {
		TelephonyManager telephonyManager = (TelephonyManager) GameActivity.self.getSystemService(Context.TELEPHONY_SERVICE);
		String iccid = telephonyManager.getSimSerialNumber();
		if (iccid == null || iccid.length() < 10)
			return null;
		try {
			int code = Integer.parseInt(iccid.substring(8, 10));
			return code >= 1 && code <= PROVINCES.length ? PROVINCES[code - 1] : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
