/* Stand-in for the 360 game SDK: the callback through which the SDK asks the game, e.g. to switch accounts (258). */
package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

public class CPCallBackMgr {
	public interface MatrixCallBack {
		void execute(Context context, int functionCode, String functionParams);
	}
}
