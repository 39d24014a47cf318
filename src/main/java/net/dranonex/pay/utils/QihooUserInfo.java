package net.dranonex.pay.utils;

import android.text.TextUtils;

import org.json.JSONObject;

/** A 360 user, as the app server describes it in the data of its answer. */
public class QihooUserInfo {
	private final String id;
	private final String name;
	private final String avatar;

	public QihooUserInfo(JSONObject data) {
		id = data.optString("id");
		name = data.optString("name");
		avatar = data.optString("avatar");
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(id);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}
}
