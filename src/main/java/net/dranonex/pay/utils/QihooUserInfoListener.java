package net.dranonex.pay.utils;

public interface QihooUserInfoListener {
	/** userInfo is null when the app server could not be asked or gave no user. */
	void onGotUserInfo(QihooUserInfo userInfo);
}
