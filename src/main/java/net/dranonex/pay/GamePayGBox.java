/*
 * Payment backend built on the billing GameInterface. onActivityCreate initializes the SDK, pay
 * starts a billing request and blocks until its callback records a result, and exitCheck shows the
 * SDK's exit dialog. The callback and the waiting caller communicate only through payResult and
 * the volatile payReturn flag.
 */
package net.dranonex.pay;

import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import net.dranonex.game.GameActivity;

public class GamePayGBox	 extends net.dranonex.game.GamePay {
	public String payPoint;
	public String TAG  = "GamePayGBox";
	public PayResult payResult = PayResult.eResultNull;
	public ExitResult exitResult = ExitResult.eExitNull;
	/**
	 * Volatile so the polling loop sees the callback thread's write. payResult is written before
	 * this flag, so it is visible once the flag reads true.
	 */
	public volatile boolean payReturn = false;

	@Override
	public void onActivityPause() {
	}

	@Override
	public void onActivityResume() {
	}

	@Override
	public void onActivityCreate()
	{
		String LoginNo = "0123456789012345"; 
		GameInterface.initializeApp(GameActivity.self, LoginNo, new GameInterface.ILoginCallback()
		{
			@Override
			public void onResult(int resultCode, String account, Object customParams) {
				if (resultCode == 2
					|| resultCode == 1) {
					Log.d(TAG,"登陆成功!");
				} else {
					Log.d(TAG,"登陆失败!");
				}
			}
		});
		Log.d(TAG,"init");
	}	
	
	/**
	 * Polls every 100 ms until the callback fires, then returns the result's ordinal. An interrupt
	 * ends the wait and returns the ordinal of eResultNull.
	 */
	@Override
	public int pay(String payPoint) {
		this.payPoint = payPoint;
		payReturn = false;

		payReal();
		while (!payReturn) {
			try {
				Thread.sleep(100);
				Log.d("net.dranonex.pay.GamePay","pay sleep 100");
			} catch (InterruptedException e) {
				Log.d("net.dranonex.pay.GamePay","pay sleep exception");	
				return PayResult.eResultNull.ordinal();
			}
		}
		
		return payResult.ordinal();
	}
		
	public void payReal() {
		Log.d("net.dranonex.pay.GamePay","GBox begin to pay");
		
		GameInterface.IPayCallback callBack = new GameInterface.IPayCallback() {	
			@Override
			public void onResult(int resultCode, String billingIndex, Object obj) {
						Log.d(TAG,"resultCode:"+resultCode+" billingIndex:"+billingIndex);
						switch (resultCode) {
						// Code 1 counts as success unless the extra object reads "10"; every other
						// code counts as a failure.
						case 1:
							if("10".equals(obj.toString())){
								payResult = PayResult.eResultFailed;
							}else{
								payResult = PayResult.eResultOK;
							}
							break;
						case 2:
							payResult = PayResult.eResultFailed;
							break;
						default:
							payResult = PayResult.eResultFailed;	
							break;	
						}
						payReturn = true;
			}
		};
		
		if(GameActivity.self==null)
			Log.d("net.dranonex.pay.GamePay", "GameActivity.self=null ");
		// Boolean.valueOf yields true only for "true" in any letter case, so a missing repeat key
		// means the billing point is not repeatable.
		if(Boolean.valueOf(getKeyValue(payPoint+".repeat")))
			Log.d("net.dranonex.pay.GamePay", "repeat==true ");
		
		Log.d("net.dranonex.pay.GamePay", "payPoint=="+getKeyValue(payPoint+".hepayId").substring(getKeyValue(payPoint+".hepayId").length()-3));
		if(callBack == null)
			Log.d("net.dranonex.pay.GamePay", "callBack==null");		
		
		// Sends only the last three characters of the hepayId value, so "abc012" becomes "012",
		// which means that value needs at least three characters.
		GameInterface.doBilling(GameActivity.self,
			true,
			Boolean.valueOf(getKeyValue(payPoint+".repeat")),//是否是重复计费点 doublePay
			getKeyValue(payPoint+".hepayId").substring(getKeyValue(payPoint+".hepayId").length()-3), //取hepayId末三位
			null, 
			callBack);
		Log.d("net.dranonex.pay.GamePay", "pay over by payResult= "+getKeyValue(payPoint+".hepayId"));
	}
	
	/**
	 * The dialog's answer arrives later, so this always returns the ordinal of eExitCancel. Exit
	 * happens only when the user confirms, which finishes the activity.
	 */
	@Override
	public int exitCheck() {
		GameInterface.exit(GameActivity.self, new GameInterface.GameExitCallback() {
			
			@Override
			public void onConfirmExit() {
				GameActivity.self.finish();
			}
			
			@Override
			public void onCancelExit() {
			}
		});
		exitResult = ExitResult.eExitCancel;
        return exitResult.ordinal();
	}

	@Override
	public void moreApp() {
		
	}

	@Override
	public int needMoreApp() {
		return 0;
	}

}
