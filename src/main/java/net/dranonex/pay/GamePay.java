/*
 * Picks a payment backend from the SIM's subscriber-ID prefix when the activity is created, then
 * routes pay, lifecycle, more-app and init calls to it. The active backend lives in a shared
 * static field, and setInstance gives it this router's key/value store. A second static backend
 * answers every exit check. For CHINA_MOBILE two backends are kept, and the config's pay channel
 * decides on each payment which one runs.
 */
package net.dranonex.pay;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.play.egamemanager.GameManager;

import java.util.TreeMap;

import net.dranonex.game.GameActivity;
import net.dranonex.game.GamePayTools;

public class GamePay extends net.dranonex.game.GamePay {
	/**
	 * Static, so every router object and each forwarding method share whichever backend was set
	 * last.
	 */
	public static net.dranonex.game.GamePay instance;
	public static net.dranonex.game.GamePay instance360;
	TelephonyManager telephonyManager;
	
	public static byte typeIMSI; //-1未知 1移动 2联通 3电信	
	public static byte CHINA_MOBILE = 1; 
	public static byte CHINA_UNION = 2;
	public static byte CHINA_TELECOM = 3; 
    /**
     * Filled only for CHINA_MOBILE: slot 0 holds the GBox backend and slot 1 the IGame backend.
     */
    public net.dranonex.game.GamePay[] payInstance = new net.dranonex.game.GamePay[2];	
    /**
     * Set only on the CHINA_MOBILE path, so it stays null for other SIMs and no province token can
     * match it.
     */
    public String curSimProvincesCNSpelling = null;
    public boolean useMMPay = false; // 是否使用mm的支付方式，默认为false
    public GameManager gameManager = GameManager.getInstance();
	
	/**
	 * Delegates to the activity's pay object, not to the enclosing instance, and always reports 0.
	 */
	public class CheckProvincesCNSpelling implements CallMethod {
		@Override
		public int call(TreeMap<String, String> param) {
			
			Log.d("callLogin", "callLogin");
			GameActivity.payInstance.checkProvincesCNSpelling();
			return 0;
		}
	}

	
	public GamePay() {
		Log.d("net.dranonex.pay.GamePay", "This is GamePay");
		callMethods.put("checkProvincesCNSpelling", new CheckProvincesCNSpelling());
	}
	
	public void checkProvincesCNSpelling(){
	
		String provincesSpecialPayUseMM_s = getKeyValue("@pay.provincesUseMM");
		if(provincesSpecialPayUseMM_s != null)
			Log.d("net.dranonex.pay.GamePay get provincesSpecialPayUseMM",provincesSpecialPayUseMM_s);
		else 
			Log.d("net.dranonex.pay.GamePay get provincesSpecialPayUseMM","nullptr");
		
		if(provincesSpecialPayUseMM_s != null){
			String provincesNameChild[] = provincesSpecialPayUseMM_s.split(" ");
			for(int i = 0; i < provincesNameChild.length; i++){
				Log.d("net.dranonex.pay.GamePay get provincesNameChild",provincesNameChild[i]);
				if(provincesNameChild[i].equals(curSimProvincesCNSpelling)){
					useMMPay = true;
					setKeyValue("config.showTryGiftButton", "false");
				}	
			}	
		}
		
	}
		
	@Override
	public void onActivityPause() {
		super.onActivityPause();
		instance.onActivityPause();
	}

	/**
	 * Replaces the shared static backend and hands it this router's key/value store, so config
	 * lookups still work after a switch.
	 */
	public void setInstance(net.dranonex.game.GamePay instance)
	{
		this.instance = instance;
		this.instance.keyValue = keyValue;
	}
	
	@Override
	public void onActivityResume() {
		super.onActivityResume();
		instance.onActivityResume();		
	}

	@Override
	public void onActivityCreate() 
	{
		try {
			telephonyManager = (TelephonyManager)GameActivity.self.getSystemService(Context.TELEPHONY_SERVICE);
			Log.d("net.dranonex.pay.GamePay","get telephoneManager");
		} catch(Exception e) {
			e.printStackTrace();
		}
		// If getting the telephony service failed, getIMSIType returns -1 and the QiHu branch below
		// is taken.
		typeIMSI = getIMSIType();

		// Created for every SIM type because exitCheck always delegates to it, but only the first
		// two branches call its onActivityCreate here.
		GamePay.instance360 = new GamePayQiHu();	
		if(typeIMSI == CHINA_MOBILE){
			payInstance[0] = new GamePayGBox();
			Log.d("net.dranonex.pay.GamePay[0]","GamePayGBox");
			payInstance[1] = new GamePayIGame();
			Log.d("net.dranonex.pay.GamePay[1]","GamePayIGame()");
			setInstance(payInstance[0]);	
			payInstance[1].onActivityCreate();
			
			GamePayTools tools = new GamePayTools();
			GamePay.instance360.onActivityCreate();
			curSimProvincesCNSpelling = tools.getProvincesCNSpelling();
			if(curSimProvincesCNSpelling != null)
				Log.d("net.dranonex.pay.GamePay set CurSimProvincesCNSpelling",curSimProvincesCNSpelling);
			else 
				Log.d("net.dranonex.pay.GamePay set CurSimProvincesCNSpelling","nullptr");
		} else if(typeIMSI == CHINA_UNION || typeIMSI == CHINA_TELECOM)	{
			GamePay.instance = new GamePayIGame();
			GamePay.instance360.onActivityCreate();			
			Log.d("net.dranonex.pay.GamePay","GamePayIGame");
		} else {
			GamePay.instance = new GamePayQiHu();
			Log.d("net.dranonex.pay.GamePay","GamePayQiHu");
		}
		
		// Runs after every branch, so whichever backend was chosen gets the config store before
		// its init and onActivityCreate.
		this.instance.keyValue = keyValue;
		this.instance360.keyValue = keyValue;		
		instance.init();
		this.instance.onActivityCreate();
	}	

	@Override
	public int pay(String payPoint) {
		// Re-selects on each payment: pay channel 1 switches to the IGame backend and any other
		// value to GBox. That choice also serves later pause, resume and more-app calls.
		if(typeIMSI == CHINA_MOBILE){		
			if(gameManager.gameConfig.getPayChannel() == 1)			
				setInstance(payInstance[1]);		
			else
				setInstance(payInstance[0]);
			
			return instance.pay(payPoint);
		} else {
			return instance.pay(payPoint);
		}
	}

	@Override
	public int exitCheck() {
		return instance360.exitCheck(); 
	}

	@Override
	public void moreApp() {
		instance.moreApp();
	}

	@Override
	public int needMoreApp() {
		return instance.needMoreApp();
	}

	@Override
	public void init() {
		instance.init();
	}
	
	/**
	 * Returns -1 unless the telephony service was obtained and a subscriber ID is available that
	 * starts with one of the listed prefixes. Each prefix group maps to one carrier constant.
	 */
	private byte getIMSIType()
	{
		byte simStatus = -1; //未知
		if(telephonyManager != null) {
			final String imsi = telephonyManager.getSubscriberId();
			if(imsi != null) {
				if(imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
					simStatus = CHINA_MOBILE;
				} else if(imsi.startsWith("46001")) {
					simStatus = CHINA_UNION;
				} else if(imsi.startsWith("46003")) {
					simStatus = CHINA_TELECOM;
				}
			}
		}
		return simStatus;
	}
}
